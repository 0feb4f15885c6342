/*
 * Reports whether one ping to a fixed host succeeds. It runs the system ping binary and blocks
 * until it exits. Exit code 0 gives true; any other code or any start or wait failure gives false.
 */
package com.lormeren.appengine.http;

import java.io.IOException;

public final class Reachability {
	
	public static boolean isIntranet() {

		Runtime runtime = Runtime.getRuntime();
		
		try {
			
			Process pingProcess = runtime.exec("/system/bin/ping -c 1 qa-environment.internal.example");
			int exitValue = pingProcess.waitFor();
			
			if(exitValue == 0){
				
				return true;
			
			} else {
				
				return false;
				
			}
			
		} catch (IOException e) {
		
			e.printStackTrace();
			
			return false;
			
		} catch (InterruptedException e) {

			e.printStackTrace();
			
			return false;
			
		}

	}
}
