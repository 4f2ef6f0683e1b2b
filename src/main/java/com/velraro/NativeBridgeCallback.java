/*
 * Passes a method name and data string from Java to native code, logging each message and printing
 * instead of throwing an UnsatisfiedLinkError when the native function is not bound.
 */
package com.velraro;

import android.util.Log;

/** Forwards messages from Java to the native side */
public class NativeBridgeCallback
{
  static public void messageReceived(String tag, String method, String data) {
    Log.d(tag, "NativeBridgeCallback.messageReceived: " + method + " " + data);
    try {
      nativeMessageReceived(method, data);
    }
    catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
    }
  }
//----------------------------------------------------------------------------------------------------------------------

  static native private void nativeMessageReceived(String method, String data);
}
