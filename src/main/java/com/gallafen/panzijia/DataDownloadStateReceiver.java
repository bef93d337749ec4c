/*
 * Passes each received broadcast to StartActivity.reloadData, but only when the receiving context
 * is a StartActivity. It ignores other contexts and prints any exception thrown.
 */
package com.gallafen.panzijia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DataDownloadStateReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if(context instanceof StartActivity){
            try {
                ((StartActivity) context).reloadData(intent);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }
}
