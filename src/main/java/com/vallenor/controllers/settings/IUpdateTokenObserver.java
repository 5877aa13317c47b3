package com.vallenor.controllers.settings;

//when updateToken ,the callback invoke
public interface IUpdateTokenObserver
{
    //call when update the token
    public void onTokenUpdate(String newToken);
}
