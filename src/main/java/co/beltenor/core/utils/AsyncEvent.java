package co.beltenor.core.utils;

/**
 * The event id is stored as the enum's toString() and read back by constant name with the matching
 * enum type.
 */
public class AsyncEvent
{

    private String eventId;
    private Object arg;

public AsyncEvent(Enum e)
{
    eventId = e.toString();
}

public AsyncEvent(Enum e, Object arg)
{
    eventId = e.toString();
    this.arg = arg;
}

/**
 * Gets the event id of the message.
 */
public <E extends Enum> E getEventId(Class<E> enumType)
{
    try
    {
        // If the stored id is not a constant of enumType, this prints the trace and returns null.
        return  (E)Enum.valueOf(enumType, eventId);
    }
    catch(Exception e)
    {
        e.printStackTrace();
    }

    return null;
}

/**
 * Sets the event id.
 */
public void setEventId(Enum e)
{
    this.eventId = e.toString();
}


/**
 * Gets the attached object argument
 */
@SuppressWarnings("unchecked")
public <T> T getArg()
{
    // Unchecked cast; a wrong T only fails where the caller uses the value.
    return (T) arg;
}

/**
 * Sets the object argument for the event
 *
 * @param arg the argument of the event
 */
public void setArg(Object arg)
{
    this.arg = arg;
}
}
