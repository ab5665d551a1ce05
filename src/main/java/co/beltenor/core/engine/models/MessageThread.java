/*
 * A Message subtype that stores lastMessage as a raw object and converts it to a Message when
 * read.
 */
package co.beltenor.core.engine.models;

import android.os.Parcelable;

import co.beltenor.core.engine.messaging.Message;
import co.beltenor.core.utils.JSONSerializer;

import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

public class MessageThread extends Message implements Parcelable,Serializable {

    private static final long serialVersionUID = 123456789L;


    private Object lastMessage;





    /**
     * A Gson LinkedTreeMap is converted through JSONSerializer, a String becomes a new Message
     * carrying only that id, and any other value, null included, gives null.
     */
    public Message getLastMessage() {
        if(lastMessage instanceof LinkedTreeMap){
            return (Message) JSONSerializer.getInstance().from(((LinkedTreeMap <?, ?>)lastMessage),Message.class);


        }else if(lastMessage instanceof String ){
            Message msg =  new Message();
            msg.setId(lastMessage.toString());
            return msg;
        }
        return null;

    }

    public void setLastMessage(Object lastMessage) {
        this.lastMessage = lastMessage;
    }
}
