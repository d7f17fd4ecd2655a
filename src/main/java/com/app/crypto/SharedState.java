package com.app.crypto;

public final class SharedState {
   static final public Object SHARED_LOCK = new Object();
   public static char sharedChar = '\u0000';
   public static int  sharedNum = 0;
}
