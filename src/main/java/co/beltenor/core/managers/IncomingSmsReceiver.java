/*
 * Collects incoming SMS broadcasts into a static queue of Bundles, one per message, each holding
 * the timestamp, sender and body under the key constants. onReceive appends to the queue. Readers
 * drain it with readLatestMessages, which returns every queued Bundle in arrival order, or with
 * useOnlyLatestMessage, which keeps just the head and discards the rest. Because the queue is
 * static, messages persist across receiver instances until they are read.
 */
package co.beltenor.core.managers;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IncomingSmsReceiver extends BroadcastReceiver {

    public static final String SENDER_KEY = "sender";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String MESSAGE_KEY = "message";
    private final SmsManager sms = SmsManager.getDefault();
    /**
     * Returns the head of the queue, which is the earliest message still queued, then clears
     * everything else; returns null when the queue is empty.
     */
    public static synchronized Bundle useOnlyLatestMessage() {
        if (!queue.isEmpty()){
            Bundle bundle = null;
            bundle = queue.poll();
            queue.clear();
            return bundle;
        }
        return null;
    }

    /**
     * Drains the queue oldest first; returns an empty array, never null, when nothing is queued.
     */
    public static synchronized Bundle[] readLatestMessages() {
        final ArrayList<Bundle> list = new ArrayList<Bundle>();
        Bundle next;
        while ((next = queue.poll()) != null) {
            list.add(next);
        }
        final Bundle[] arr = list.toArray(new Bundle[0]);
        return arr;
    }

    private static ConcurrentLinkedQueue<Bundle> queue = new ConcurrentLinkedQueue<Bundle>();

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle bundle = intent.getExtras();
        if (bundle != null){
            try {
                // Holds one entry per PDU; a missing pdus extra throws here and is logged by the
                // catch below.
                final Object[] pdusObj = (Object[]) bundle.get("pdus");
                for (int i=0; i < pdusObj.length; i++) {
                    SmsMessage currentMessage = null;
                    // From KitKat on, the framework parses the whole intent and the i-th message
                    // is taken; older versions decode the raw PDU bytes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        currentMessage = Telephony.Sms.Intents.getMessagesFromIntent(intent)[i];
                    }else{
                        currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                    }
                    Date date = new Date();
                    Bundle _bundle = new Bundle();
                    // The timestamp is the one carried in the message, not the local receive time.
                    _bundle.putLong(TIMESTAMP_KEY, currentMessage.getTimestampMillis());
                    _bundle.putString(SENDER_KEY, currentMessage.getDisplayOriginatingAddress());
                    _bundle.putString(MESSAGE_KEY, currentMessage.getMessageBody().toString());
                    IncomingSmsReceiver.queue.add(_bundle);
                }
            }catch (Exception e){
                Log.e(IncomingSmsReceiver.class.getName(), e.toString());
            }
        }
    }
}
