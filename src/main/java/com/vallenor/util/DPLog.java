/*
 * Static logger that can be switched on and off. print builds "[local time ][LEVEL]tag:message"
 * and writes it with Log.i under the tag "log", only after on() has been called. An empty
 * allowed-tag list lets every tag through; otherwise only listed tags print. Every level goes out
 * at info level.
 */
package com.vallenor.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

public final class DPLog {
	private static ArrayList<String> mAllowedTags = new ArrayList<String>();
	private static Boolean mIsOpen = false;
	
	private synchronized static void print(LOGLEVEL logLel, String tag, String log){
		StringBuilder s = new  StringBuilder();
		s.append("[").append(new Date().toLocaleString()).append(" ]");
		s.append("[").append(logLel.toString()).append("]");
		s.append(tag).append(":");
		s.append(log);
		// The message is built even while logging is off.
		if(mIsOpen == false){
			return;
		}
		if(mAllowedTags.size() == 0){
			Log.i("log", s.toString());
			return;
		}
		for(String t : mAllowedTags){
			if(t.equals(tag) == false){
				continue;
			}
			Log.i("log", s.toString());
			break;
		}
	}
	public static void i(String tag, String log){
		print(LOGLEVEL.NORMA, tag, log);
	}
	
	public static void e(String tag, String log){
		print(LOGLEVEL.ERROR, tag, log);
	}
	
	public static void w(String tag, String log){
		print(LOGLEVEL.WARNN, tag, log);
	}
	
	/**
	 * Keeps whatever tag list an earlier on(String...) set.
	 */
	public static void on(){
		mIsOpen = true;
	}
	
	public static void off(){
		mIsOpen = false;
	}
	
	public static void on(String... tags){
		mIsOpen = true;
		// Replaces any previous list rather than adding to it.
		mAllowedTags.clear();
		for(String tag : tags){
			mAllowedTags.add(tag);
		}
	}
}
