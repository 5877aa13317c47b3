package com.vallenor.apps;

/***************************************************************************
 * Define the lifecycle callback methods used by activities.
 * It can encapsulate all operations related with Activity lifecycle.
 **************************************************************************/
public interface ILifeCycle {
    public void onCreate();
    public void onResume();
    public void onPause(); 
    public void onDestroy();
}
