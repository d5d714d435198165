/*
 * Turns one received text reply into a typed IReply. The constructor fills two tables that map a
 * CmdMessage numeric value to a reply class: one for replies prefixed "CMD" and one for replies
 * prefixed "EXT". putData sends some texts straight to ResponseStringReply by substring match.
 * Other texts have their prefix and number taken from the first comma-separated field; the
 * matching class is then created by reflection and filled by initData. putData is synchronized, so
 * only one text is parsed at a time on a given instance.
 */
package com.dalrevex.sdk.netty;

import android.util.Log;

import com.dalrevex.sdk.constant.CmdMessage;
import com.dalrevex.sdk.service.replys.IReply;
import com.dalrevex.sdk.service.replys.blue.GetSpeedAddressReply;
import com.dalrevex.sdk.service.replys.blue.StringReply;
import com.dalrevex.sdk.service.replys.blue.UploadResultAddressReply;
import com.dalrevex.sdk.service.replys.cmd.AddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.DeleteWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.cmd.GetXPonInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetLoIdInfoReply;
import com.dalrevex.sdk.service.replys.cmd.SetSwitchModeReply;
import com.dalrevex.sdk.service.replys.cmd.SwitchCatModeReply;
import com.dalrevex.sdk.service.replys.cmd.UpdateWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewAddWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetPPPoeStatusReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanConfigInfoReply;
import com.dalrevex.sdk.service.replys.news.NewGetWanStatusReply;
import com.dalrevex.sdk.util.LogcatUtil;

import java.util.Hashtable;

/** 管理所有返回的数据 */
public class ResponseManager {


	/**
	 * Keyed by CmdMessage.getValue(); a second put with the same value replaces the first.
	 */
	private Hashtable<Integer, Class<? extends IReply>> cmdReplyClasses;
	private Hashtable<Integer, Class<? extends IReply>> extReplyClasses;

	private static final String TAG = "ResponseManager";

	public ResponseManager() {
		cmdReplyClasses = new Hashtable<Integer, Class<? extends IReply>>();
		extReplyClasses = new Hashtable<Integer, Class<? extends IReply>>();
		putCmd(CmdMessage.MSG_GET_LOID_INFO, GetLoIdInfoReply.class);
		putCmd(CmdMessage.MSG_SET_LOID_INFO, SetLoIdInfoReply.class);
		putCmd(CmdMessage.MSG_GET_XPON_INFO, GetXPonInfoReply.class);
		putCmd(CmdMessage.MSG_GET_WAN_CONFIG_INFO, GetWanConfigInfoReply.class);
		putCmd(CmdMessage.MSG_ADD_WAN_CONFIG_INFO, AddWanConfigInfoReply.class);
		putCmd(CmdMessage.MSG_DELETE_WAN_CONFIG_INFO, DeleteWanConfigInfoReply.class);
		putCmd(CmdMessage.MSG_UPDATE_WAN_CONFIG_INFO, UpdateWanConfigInfoReply.class);
		putCmd(CmdMessage.MSG_SET_SWITCH_MODE, SetSwitchModeReply.class);
		putCmd(CmdMessage.MSG_SWITCH_CAT_MODE, SwitchCatModeReply.class);
		putCmd(CmdMessage.MSG_GET_SPEED_ADDRESS, GetSpeedAddressReply.class);
		putCmd(CmdMessage.MSG_UPLOAD_RESULT, UploadResultAddressReply.class);
		// Each of these commands is answered with the generic StringReply.
		for (CmdMessage text : new CmdMessage[]{CmdMessage.MSG_GET_DEVICE_INFO,
				CmdMessage.MSG_START_HTTP_SPEEDTEST, CmdMessage.MSG_INTERRUPT_PING,
				CmdMessage.MSG_GET_ROUTE, CmdMessage.MSG_GET_IFCONFIG,
				CmdMessage.MSG_INTERRUPT_TRACEROUTE, CmdMessage.MSG_INTERRUPT_DHCP,
				CmdMessage.MSG_INTERRUPT_PPPOE, CmdMessage.MSG_INTERRUPT_SPEEDTEST}) {
			putCmd(text, StringReply.class);
		}
		// The same code can map to a different class here than in the CMD table, e.g.
		// MSG_GET_WAN_CONFIG_INFO gives NewGetWanConfigInfoReply under EXT but
		// GetWanConfigInfoReply under CMD.
		extReplyClasses.put(CmdMessage.MSG_GET_WAN_CONFIG_INFO.getValue(), NewGetWanConfigInfoReply.class);
		extReplyClasses.put(CmdMessage.MSG_ADD_WAN_CONFIG_INFO.getValue(), NewAddWanConfigInfoReply.class);
		extReplyClasses.put(CmdMessage.MSG_DELETE_WAN_CONFIG_INFO.getValue(), DeleteWanConfigInfoReply.class);
		extReplyClasses.put(CmdMessage.MSG_GET_WAN_STATUS.getValue(), NewGetWanStatusReply.class);
		extReplyClasses.put(CmdMessage.MSG_GET_PPPOE_STATUS.getValue(), NewGetPPPoeStatusReply.class);
	}

	private void putCmd(CmdMessage cmdMessage, Class<? extends IReply> replyClass) {
		cmdReplyClasses.put(cmdMessage.getValue(), replyClass);
	}

	public synchronized IReply putData(String value) {
		// Only text containing a colon plus "CMD" or "EXT" reaches the tables; all other text goes
		// to ResponseStringReply in the else branch.
		if (value.contains(":") && (value.contains("CMD")
				|| value.contains("EXT"))) {

			// These are substring tests run before any table lookup, so text that contains one of
			// them anywhere goes to the string parser even if its code is in a table.
			if(value.contains("CMD:64,INFO:0")
				|| value.contains("CMD:64,INFO:4")
				|| value.contains("CMD:62,INFO:0")
					|| value.contains("Cell")
					|| value.contains("CMD:66")
					|| value.contains("CMD:49")||
					value.contains("CMD:27")
					|| value.contains("PPP session is")
					|| value.contains("pppoe.sh test test eth0")
					|| value.contains("PPP session is")){
				ResponseStringReply stringReply = ResponseStringReply.getResponseStringReply();
				return stringReply.parseString(value);
			}


			String[] valueList = null;
			// Text without a comma is handled as a single field.
			if (!value.contains(",")) {
				valueList = new String[] { value };
			} else {
				valueList = value.split(",");
			}

			if (valueList == null || valueList.length == 0) {
				LogcatUtil.e("接收数据异常");
				return null;
			}

			int cmd = 0;
			// Example: "CMD:12,INFO:0" has first field "CMD:12", giving prefix "CMD" and cmd 12.
			// If the number is missing or not numeric, the parse is caught, cmd stays 0 and key 0
			// is looked up.
			String CMD_EXT = valueList[0].split(":")[0];

			try {
				 cmd = Integer.parseInt(valueList[0].split(":")[1]);
			}catch (Exception e){
				LogcatUtil.e("转换错误，转换出错的数据是：" +value);
			}

			Class<? extends IReply> replyClass = null;
			// The prefix must equal "CMD" or "EXT" exactly; any other first field leaves
			// replyClass null, so the text is logged and null is returned.
			if (CMD_EXT.equals("CMD")) {
				replyClass = cmdReplyClasses.get(cmd);
			} else if (CMD_EXT.equals("EXT")) {
				replyClass = extReplyClasses.get(cmd);
			}
			if (replyClass == null) {
				Log.e(TAG,value);
				return null;
			}

			IReply reply = null;
			try {
				// Needs a public no-arg constructor. If instantiation fails, or initData throws, the
				// result is null.
				reply = replyClass.newInstance();
				reply.initData(value);
			}catch (Exception e){
				reply = null;
				e.printStackTrace();
				LogcatUtil.i("异常"+e);
			}
			return reply;

		}else {
			// Text without the colon-and-prefix form, such as plain console output, is parsed as a
			// string reply.
			ResponseStringReply stringReply = ResponseStringReply.getResponseStringReply();
			return stringReply.parseString(value);
		}
	}
}
