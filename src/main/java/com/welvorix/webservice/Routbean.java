/*
 * Only PARAM is exposed through a getter; the message type and transaction number appear only in
 * toString.
 */
package com.welvorix.webservice;

/**
 * 线路查询（0xB301）的应答；字段名与应答的键相同
 */
public class Routbean {

	private int MSGTYPE;
	private int TRANSNO;
	private Param PARAM;

	public Param getPARAM() {
		return PARAM;
	}

	@Override
	public String toString() {
		return "Routbean{MSGTYPE=" + MSGTYPE + ", TRANSNO=" + TRANSNO + ", PARAM=" + PARAM + '}';
	}

	public static class Param {

		/**
		 * The reply's error code, read through getERRORCODE.
		 */
		private int ERRORCODE;

		public int getERRORCODE() {
			return ERRORCODE;
		}

		@Override
		public String toString() {
			return "Param [ERRORCODE=" + ERRORCODE + "]";
		}
	}
}
