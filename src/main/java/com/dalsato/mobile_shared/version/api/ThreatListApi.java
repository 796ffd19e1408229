/*
 * Request and response messages for a device's threat list, plus static converters that rewrite a
 * serialized response for older clients. Input carries only a device hash, and Output carries the
 * list as a string of JSON text rather than a nested structure. Each downgrade method parses the
 * outer object, reads the threatList string, reshapes its content and builds a new object holding
 * only threatList. Null or empty input is returned as is, and any exception while parsing or
 * reshaping is logged and the original response returned unchanged.
 */
package com.dalsato.mobile_shared.version.api;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.dalsato.mobile_shared.general.LogFacade;
import com.dalsato.mobile_shared.version.ApiMessage;

import java.util.Iterator;

import org.jsoup.Jsoup;

public class ThreatListApi {

	public static class Input implements ApiMessage {
		private static final long serialVersionUID = 3227333545416092462L;
		
		private String deviceHash;
		
		public Input(){
			
		}
		
		public Input(String deviceHash){
			this.deviceHash = deviceHash;
		}
		
		public String getDeviceHash() {
			return deviceHash;
		}
		
		public void setDeviceHash(String deviceHash) {
			this.deviceHash = deviceHash;
		}
	}
	
	public static class Output implements ApiMessage {
		private static final long serialVersionUID = 7616329449176319557L;
		/**
		 * Used by all three downgrade methods to parse both the outer response and the JSON text
		 * inside threatList.
		 */
		public static final JsonParser parser = new JsonParser();
		public static final Gson gson = new Gson();
		/**
		 * Holds JSON text, so a response looks like {"threatList":"[{...}]"} and has to be parsed
		 * twice to reach the entries.
		 */
		private String threatList;
		
		public Output(String threatList){
			this.threatList = threatList;
		}
		
		public Output(){
			
		}

		public String getThreatList() {
			return threatList;
		}

		public void setThreatList(String threatList) {
			this.threatList = threatList;
		}
		
		/**
		 * Drops every entry whose threatType is PROFILE, so an inner list
		 * [{"threatType":"PROFILE"},{"threatType":"APP"}] comes back as [{"threatType":"APP"}],
		 * re-encoded as a string. An entry without threatType makes get return null, and the
		 * resulting exception leaves the whole response unchanged.
		 */
		public static String downgrade_2_17_0(String response) {
			if(response == null || response.equals("")){
				return response;
			}
			try{
				JsonObject json = parser.parse(response).getAsJsonObject();
				String threatListStr = json.get("threatList").getAsString();
				JsonElement profileThreatList = parser.parse(threatListStr);
				
				// Iterator.remove deletes from the parsed array during the walk, so that same
				// array is what gets serialized afterwards.
				Iterator<JsonElement> it = profileThreatList.getAsJsonArray().iterator();
				while(it.hasNext()){
					JsonObject threat = it.next().getAsJsonObject();
					String threatType = threat.get("threatType").getAsString();
					if("PROFILE".equals(threatType)){
						it.remove();
					}
				}
				
				// Only threatList is carried over, and any other top-level property of the
				// response is dropped.
				JsonObject newOutput = new JsonObject();
				newOutput.add("threatList", new JsonPrimitive(profileThreatList.toString()));
				String newResponse = newOutput.toString();
				
				LogFacade.info("ThreatListApi.downgrade_2_17_0: changed ouput to [%s]", newResponse);
				
				return newResponse;
				
			}catch(Exception e){
				LogFacade.error("failed to downgrade from 2.17", e);
			}
			return response;
		}
		
		/**
		 * Flattens threatList from HTML to plain text, since Jsoup's text() drops the tags, so
		 * "<b>Risk</b>&nbsp;found" becomes "Risk found". The result is stored as an ordinary
		 * string and is not parsed as JSON again.
		 */
		public static String downgrade_2_29_0(String response) {
			if(response == null || response.equals("")){
				return response;
			}
			try{
				JsonObject json = parser.parse(response).getAsJsonObject();
				String threatListStr = json.get("threatList").getAsString();
				
				JsonObject newOutput = new JsonObject();
				// &nbsp; is replaced before Jsoup runs so the result gets plain spaces. A
				// backslash followed by n's, with any whitespace around it, becomes a space. Space
				// runs then collapse, e.g. x \n\n y (literal backslashes) becomes "x y".
				String cleanThreatList = Jsoup.parse(threatListStr.replaceAll("&nbsp;", " ")).text().replaceAll("\\s*\\\\n+\\s*", " ").replaceAll("\\n+", " ").replaceAll(" +"," ").replaceAll("&nbsp;", " ");
				newOutput.add("threatList", new JsonPrimitive(cleanThreatList));
				String newResponse = newOutput.toString();
				
				LogFacade.info("ThreatListApi.downgrade_2_29_0: changed ouput to [%s]", newResponse);
				
				return newResponse;
			}catch(Exception e){
				LogFacade.error("failed to downgrade from 2.29", e);
			}
			return response;
		}
		
		/**
		 * Drops entries whose threatOn and threatOff are both present and both empty arrays. An
		 * entry missing either key, or with anything in either list, is kept, so
		 * {"threatOn":[],"threatOff":[]} goes while {"threatOn":[],"threatOff":["x"]} stays. A
		 * present key that is not an array throws, and the original response is returned.
		 */
		public static String downgrade_2_48_0(String response) {
			if(response == null || response.equals("")){
				return response;
			}
			try{
				JsonObject json = parser.parse(response).getAsJsonObject();
				String threatListStr = json.get("threatList").getAsString();
				JsonElement intentThreatList = parser.parse(threatListStr);
				
				Iterator<JsonElement> it = intentThreatList.getAsJsonArray().iterator();
				while(it.hasNext()){
					JsonObject threat = it.next().getAsJsonObject();
					if(		threat.get("threatOn") != null && 
							threat.get("threatOn").getAsJsonArray().size() == 0 &&
							threat.get("threatOff") != null &&
							threat.get("threatOff").getAsJsonArray().size() == 0){
						it.remove();
					}
				}
				
				JsonObject newOutput = new JsonObject();
				newOutput.add("threatList", new JsonPrimitive(intentThreatList.toString()));
				String newResponse = newOutput.toString();
				
				LogFacade.info("ThreatListApi.downgrade_2_48_0: changed ouput to [%s]", newResponse);
				
				return newResponse;
				
			}catch(Exception e){
				LogFacade.error("failed to downgrade from 2.48.0", e);
			}
			
			return response;
		}
	}
	
	
}
