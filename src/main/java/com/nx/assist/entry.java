/*
 * With at least one argument, it prepares a main looper, queues MainTask with the arguments, then
 * runs the loop.
 */
package com.nx.assist;

import android.os.Handler;
import android.os.Looper;

public class entry {

    public static void main(String[] args) {
        if(args.length >= 1){
            Looper.prepareMainLooper();
            new Handler().post(new MainTask(args));
            Looper.loop();
        }
    }
}
