/*
 * Converts saved accounts to and from a JSON array string of objects with account, token and
 * userid keys, so a list written by listToString can be read back through stringToList.
 */
package com.raldator.sdk.app.util;

import com.raldator.sdk.app.model.Account;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountParse {
	
	public static String listToString(ArrayList<Account> list) {
		JSONArray jsa = new JSONArray();
		try {
		   // A null list throws here; an empty list yields "[]".
		   int size = list.size();
		  if (size > 0 ) {
		     for ( int i = 0 ; i < size; i++) {
		    	 JSONObject jso = new JSONObject();
		    	 jso.put("account", list.get(i).getAccount());
		    	 jso.put("token", list.get(i).getToken());
		    	 jso.put("userid", list.get(i).getUserid());
		    	 jsa.put(jso);
		     }
		     
		  }
		} catch (JSONException e) {
		   e.printStackTrace();
		}
		return jsa.toString();
	}

	public static ArrayList<Account> stringToList(String accountInfo) {
		 ArrayList<Account> list = new ArrayList<Account>();
		 try {
			JSONArray jsa = new JSONArray(accountInfo);
			int size = jsa.length();
			if (size > 0 ) {
				for ( int i = 0 ; i < size; i++) {
					JSONObject jso = jsa.getJSONObject(i);
					// The Account constructor takes token first, then account, then userid. A
					// missing key or an element that is not an object stops the loop, and the
					// accounts read up to that point are returned.
					Account account = new Account(jso.getString("token"), jso.getString("account"), jso.getString("userid"));
					list.add(account);
				}
			}
		 } catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
