/*
 * Carries a failed ad request's category together with a readable message, which network adapters
 * pass to onAdFailedToLoad.
 */
package com.lormeren.smartads.adnetwork;

public class AdNetworkRequestError {
	
	public enum AdNetworkRequestErrorType{
		NO_FILL("No Fill"),
		OTHER("Other");

		/**
		 * A display text for the category. Adapters reuse NO_FILL's label as the message of a
		 * no-fill error.
		 */
		private String label;

		private AdNetworkRequestErrorType(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
	}

	private AdNetworkRequestErrorType type;
	private String msg;
		
	public AdNetworkRequestError(AdNetworkRequestErrorType type, String msg) {
		this.type = type;
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}

	public AdNetworkRequestErrorType getType() {
		return type;
	}
}
