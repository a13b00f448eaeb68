/*
 * Runs as a bound service that relays messages between a bound client and the script side reached
 * through viewController.mainSvc.WebUI. The client must send MSG_START first, carrying its replyTo
 * Messenger, because both Send methods write only to that Messenger. Unbinding clears it. Incoming
 * shell messages become notifyonmessage calls, and outgoing messages are packed into Bundles.
 * Destroying the service tears down the controller and then ends the process.
 */
package com.PrivaTra;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.File;
import java.util.HashMap;

public class WorkerService extends Service {
	public ViewController viewController ;

	@Override
	public void onCreate() {
		super.onCreate();
		Glb.init(this);
		viewController = new ViewController();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
        return myMessenger.getBinder();
	}
	
    @Override
    public boolean onUnbind(Intent intent) {
        // Later Send calls have no client until a new MSG_START arrives, and returning false means
        // onRebind is not called.
        MainMessenger = null;
        return false;
    }

	@Override
	public void onDestroy() {
		viewController._ViewController();
		super.onDestroy();
		// Ends the whole process, not just this service, after the controller has been torn down.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public File getDatabasePath (String name) { 
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return super.getDatabasePath(name);
		// From KitKat on, a name such as "a.db" resolves to databases/a.db inside the directory
		// returned by getDir("webview").
		return new File(getDir("webview", MODE_PRIVATE).getPath() + "/databases/" + name);
	}

    static final int MSG_START = 1;
    static final int MSG_JS_MESSAGE = 2;
    static final int MSG_SHELL_MESSAGE = 3;
	
    private final Messenger myMessenger = new Messenger(new IncomingHandler());
    private Messenger MainMessenger;

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case MSG_START:
                MainMessenger = msg.replyTo;
                viewController.mainSvc.WebUI.ExecuteJS("importScripts('" + msg.getData().getString("scriptURL") + "');");
                break;

            case MSG_SHELL_MESSAGE:
            	// Single quotes in the JSON are backslash-escaped, so {"a":"it's"} becomes
            	// {"a":"it\'s"}.
            	if(viewController.mainSvc != null) viewController.mainSvc.WebUI.ExecuteJS("notifyonmessage(" + msg.getData().getString("json").replaceAll("'","\\\\'") + ");");
                break;
                
            default:
                super.handleMessage(msg);
            }
        }
    }
	
	public boolean SendJSMessageToMain(String js) { return   SendJSMessageToMain(js, true);  }
	public boolean SendJSMessageToMain(String js, boolean notify) {
        try {
            Bundle b = new Bundle();
            b.putString("js",js); b.putBoolean("notify",notify); 
            Message msg = Message.obtain(null, MSG_JS_MESSAGE); msg.setData(b);
            MainMessenger.send(msg); return true;
        } catch (RemoteException e) {Glb.DLog("[WorkerService::SendJSMessageToMain] " + e.getLocalizedMessage()); }
        return false;
	} 

	public boolean SendShellMessageToMain(String cmdstr, HashMap<String, String> valueMap) {
        try {
        	Bundle b = new Bundle(); 
        	b.putString("cmd", cmdstr);
        	// Pairs are numbered from 1 in the map's iteration order, so {x=1,y=2} may give k1=x,
        	// v1=1, k2=y, v2=2 next to cmd.
        	int k=1;
			for (String key : valueMap.keySet()) {
				String value = valueMap.get(key);
				b.putString("k"+k, key); b.putString("v"+k, value); k++;
			}
            Message msg = Message.obtain(null, MSG_SHELL_MESSAGE); msg.setData(b);
            MainMessenger.send(msg); return true;
        } catch (RemoteException e) { 
        	Glb.DLog("[WorkerService::SendShellMessageToMain] " + e.getLocalizedMessage());
        }
        return false;
	}

}
