/*
 * Holds a paged car-list reply: an outer message with type, transaction number and a Param block,
 * which carries the error code, page index, total count and a list of CarInfos records. Callers
 * reach the records through getParam().getCarInfos(). The classes expose getters only and no
 * setters, so the fields keep whatever was put into them from outside these methods.
 */
package com.melbetra.forest.monitor.entity;

import com.melbetra.forest.utils.StringUtil;

import java.util.List;

public class CarListBean {

	private int MSGTYPE;
	private int TRANSNO;
	private Param PARAM;
	/**
	 * Public and separate from Param.PAGEINDEX; nothing in this class reads or writes it, so the
	 * two page indexes are not kept in step here.
	 */
	public  int pageIndex;

	public Param getParam() {
		return PARAM;
	}

	@Override
	public String toString() {
		// MSGTYPE and TRANSNO have no getters and appear only in this text.
		return "CarListBean{" +
				"msgType=" + MSGTYPE +
				", transNo=" + TRANSNO +
				", param=" + PARAM +
				'}';
	}

	public static class Param {

		private List<CarInfos> CARINFOS;
		private int ERRORCODE;
		private int PAGEINDEX;
		private int CARINFOCOUNT;


		public List<CarInfos> getCarInfos() {
			return CARINFOS;
		}

		public int getErrorCode() {
			return ERRORCODE;
		}

		public int getCarInfoCount() {
			return CARINFOCOUNT;
		}

		@Override
		public String toString() {
			return "Param [CARINFOS=" + CARINFOS + ", ERRORCODE=" + ERRORCODE
					+ ", PAGEINDEX=" + PAGEINDEX + ", CARINFOCOUNT="
					+ CARINFOCOUNT + "]";
		}

		public static class CarInfos {


			private String UAPPORT;
			private String GROUPID;
			private String VEHICLEID;
			private String VEHICLELICENSE;
			private int PLATECOLORID;
			private String UAPIP;
			private int CHANNELNUM;
			private int VIDEOPORT;
			private String MRSIP;
			private String MRSPORT;
			private String SIMCARDNO;
			private String MRSSEARCHIP;
			private int    MRSSEARCHPORT;
			/**
			 * Starts at -1, which getProtocol returns when nothing overwrites the field.
			 */
			private int    PROTOCOL=-1;
			private String DEVICENO;
			private String CHASSISNO;//车架号
			private String ENABLECHANNEL;
			private String VIN;

			public String getMrsIp() {
				return MRSIP;
			}

			public String getMrsPort() {
				return MRSPORT;
			}

			public String getUapPort() {
				return UAPPORT;
			}

			public String getGroupId() {
				return GROUPID;
			}

			public String getVehicleId() {
				return VEHICLEID;
			}

			public String getVehicleLicense() {
				return VEHICLELICENSE;
			}

			public int getPlateColorId() {
				return PLATECOLORID;
			}

			public String getUapIp() {
				return UAPIP;
			}

			public int getChannelNum() {
				return CHANNELNUM;
			}

			public int getVideoPort() {
				return VIDEOPORT;
			}

			public int getMrsSearchPort() {
				return MRSSEARCHPORT;
			}

			public String getMrsSearchIp() {
				return MRSSEARCHIP;
			}

			public String getSimCardNo() {
				return SIMCARDNO;
			}

			public int getProtocol() {
				return PROTOCOL;
			}

			/**
			 * Prefers DEVICENO and falls back to VEHICLEID when StringUtil.isEmpty reports
			 * DEVICENO empty; e.g. a DEVICENO of "D7" is returned as is, whatever VEHICLEID holds.
			 */
			public String getDeviceId() {
				return StringUtil.isEmpty(DEVICENO)?VEHICLEID:DEVICENO;
			}
			public String getChassisNo() {
				return CHASSISNO;
			}

			public String getEnableChannel() {
				return ENABLECHANNEL;
			}
			public String getVinCode() {
				return VIN;
			}



			@Override
			public String toString() {
				// Prints only the first ten declared fields; SIMCARDNO, MRSSEARCHIP,
				// MRSSEARCHPORT, PROTOCOL, DEVICENO, CHASSISNO, ENABLECHANNEL and VIN are left out
				// of the log text.
				return "CarInfos{" +
						"UAPPORT='" + UAPPORT + '\'' +
						", GROUPID=" + GROUPID +
						", VEHICLEID=" + VEHICLEID +
						", VEHICLELICENSE='" + VEHICLELICENSE + '\'' +
						", PLATECOLORID=" + PLATECOLORID +
						", UAPIP='" + UAPIP + '\'' +
						", CHANNELNUM=" + CHANNELNUM +
						", VIDEOPORT=" + VIDEOPORT +
						", MRSIP='" + MRSIP + '\'' +
						", MRSPORT=" + MRSPORT +
						'}';
			}
		}

		
		
	}
	
}
