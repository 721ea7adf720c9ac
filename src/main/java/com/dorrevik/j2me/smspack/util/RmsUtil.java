/*
 * Stores one SMSPackInfoVO as RMS record 1 in a store whose name is built from the config,
 * channel, order and version arguments. readInfo and saveInfo each open that store through
 * openStore, do one read or one write, and then close it in finally. The record starts with an int
 * version, and the other fields follow only when that version is below the version argument. Both
 * methods must keep the same field order. Errors are printed and become a null result or a skipped
 * save.
 */
package com.dorrevik.j2me.smspack.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class RmsUtil {
	
	/**
	 * Opens or creates the store and returns null if anything fails, so callers must check for
	 * null.
	 */
	private static RecordStore openStore(String configId, String channelLabel, String orderId, String orderExt, int version){
		RecordStore store = null;
		try {
			if(orderId==null || orderId.length()==0)orderId = "00";
			if(orderExt!=null)orderExt.length();
			// Store name: "dcn" + configId + channelLabel + orderId + version
			StringBuffer sbf = new StringBuffer();
			// For example, configId "A", channelLabel "B", a null orderId and version 3 give
			// "dcnAB003". A null configId is appended as "null".
			sbf.append("dcn").append(configId).append(channelLabel).append(orderId).append(version);
			store = RecordStore.openRecordStore(sbf.toString(), true, RecordStore.AUTHMODE_ANY, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return store;
	}
	
	public static SMSPackInfoVO readInfo(String configId, String channelLabel, String orderId, String orderExt, int version){
		RecordStore store = openStore(configId, channelLabel, orderId, orderExt, version);
		if(store==null){
			return null;
		}
		
		try {
			// A store that was just created has no records, so the result is null, the same as on
			// an error.
			if(store.getNumRecords()==0){
				return null;
			}
			
			// RMS record ids start at 1; only that first record is ever used.
			byte[] data = new byte[store.getRecordSize(1)];
			int read = store.getRecord(1, data, 0);
			
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, read);
			DataInputStream dis = new DataInputStream(bais);
			
			SMSPackInfoVO info = new SMSPackInfoVO();
			int ver = dis.readInt();
			info.setVersion(ver);
			// With a stored version of 2 and an argument of 3, every field is read. With 3 and 3,
			// only the version is set and the other fields keep their defaults.
			if(ver<version && data.length>4){
				info.setPrice(dis.readInt());
				info.setFeeCode(dis.readUTF());
				info.setFeeContent(dis.readUTF());
				info.setReminder(dis.readUTF());
				info.setCountdown(dis.readInt());
				info.setFreeCode(dis.readUTF());
				info.setFreeContent(dis.readUTF());
				info.setFlag(dis.readBoolean());
				info.setCount(dis.readInt());
				info.setTimestamp(dis.readLong());
			}
			bais.close();
			dis.close();
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				store.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	public static void saveInfo(SMSPackInfoVO info, String configId, String channelLabel, String orderId, String orderExt, int version){
		RecordStore store = openStore(configId, channelLabel, orderId, orderExt, version);
		if(store==null)return;
		
		try {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bo);
			out.writeInt(info.getVersion());
			// This mirrors the read condition in readInfo, so a record that holds only the version
			// is read back as only the version.
			if(info.getVersion()<version){
				out.writeInt(info.getPrice());
				// writeUTF throws on a null string; the catch below then skips the save.
				out.writeUTF(info.getFeeCode());
				out.writeUTF(info.getFeeContent());
				out.writeUTF(info.getReminder());
				out.writeInt(info.getCountdown());
				out.writeUTF(info.getFreeCode());
				out.writeUTF(info.getFreeContent());
				out.writeBoolean(info.getFlag());
				out.writeInt(info.getCount());
				out.writeLong(info.getTimestamp());
			}
			byte[] data = bo.toByteArray();
			// The first save adds record 1; later saves overwrite it.
			if(store.getNumRecords()==0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
