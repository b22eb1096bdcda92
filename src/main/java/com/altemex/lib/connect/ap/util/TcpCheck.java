/*
 * Exchanges a check string over TCP port 9997. One side calls startReceiveCheckInfo to listen
 * until a connection delivers exactly the expected text, and the other calls sendCheckInfo to
 * connect and write it. Each blocking method has a stop method, called from another thread, that
 * sets a volatile flag and closes the socket.
 */
package com.altemex.lib.connect.ap.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpCheck {
	private static final String TAG = "Wifi-Ap-TcpCheck";
	Socket mSocket = null;
	ServerSocket serverSocket = null;
	volatile boolean isStopSend = false;
	volatile boolean isStopReceive = false;
    String deviceId;
   
    PrintWriter mWriter ;
	private static final int UDP_CLIENT_PORT = 9997;
	
	public boolean sendCheckInfo(String ip,String checkInfo){
		boolean isSuc = false;
		isStopSend = false;
		if(ip == null){
			return isSuc;
		}
		
		long startTime = System.currentTimeMillis();
		
		// Retries every 100 ms until one connect and write succeeds, stop is requested, or about
		// 50 seconds have passed.
		while(!isSuc && !isStopSend){
			try {
				Log.d(TAG,"will conenct server ip:"+ip+",localip:"+WifiUtils.getLocalIpAddress() );
				Thread.sleep(100);
				long  spendTime   =   System.currentTimeMillis() - startTime;
				Log.d(TAG,"spendTime time:"+spendTime + ",startTime:"+startTime);
				if(spendTime > 50*1000){
					Log.e(TAG, "send checkInfo timeout");
					break;
					
				}
				mSocket = new Socket(ip, UDP_CLIENT_PORT);
	        	mSocket.setSoTimeout(50*1000);
	        	mWriter= new PrintWriter(mSocket.getOutputStream());
	        	mWriter.print(checkInfo);	
	        	mWriter.flush();
				Log.d(TAG,"response info:"+checkInfo);
				isSuc = true;
			} catch (Exception e) {
				isSuc = false;
			}finally{
				Log.d(TAG,"isSuc:"+isSuc +",isStopSend:"+isStopSend);
				// Closing after every attempt lets the receiver's readLine reach end of stream and
				// gives the next attempt a fresh socket.
				clearSocket();
			}
		}
		
		return isSuc;
		
	}
	
	public void stopSendCheckInfo(){
		Log.d(TAG,"stopRun" );
		isStopSend = true;
		clearSocket();
	}
	
	/**
	 * Synchronized because stopSendCheckInfo can close the same fields from another thread while
	 * the send loop runs.
	 */
	private synchronized void clearSocket(){
		try {
			if(mSocket != null){
				mSocket.close();
				mSocket = null;
			}
			if(mWriter != null){
				mWriter.close();
				mWriter = null;
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public boolean startReceiveCheckInfo(String checkInfo){
		boolean result = false;
		Socket socket = null;
		BufferedReader reader = null;
		// A listener left from an earlier call is closed first so the port can be bound again; if
		// closing fails, the method returns false.
		if(serverSocket != null && !serverSocket.isClosed()){
			try {
				serverSocket.close();
				Log.d(TAG,"===>>关闭上一个已经绑定的" + "serverSocket" + "端口");
				Thread.sleep(100);
			} catch (Exception e1) {
				e1.printStackTrace();
				return result;
			}
		}
		
		
		isStopReceive = false;
		try {
			serverSocket = new ServerSocket(UDP_CLIENT_PORT);
			serverSocket.setSoTimeout(50 * 1000);
			while(!isStopReceive){
			 	Log.d(TAG,"get receive start accept and localIp:"+WifiUtils.getLocalIpAddress());
			 	socket = serverSocket.accept(); 
			 	reader= new BufferedReader( new InputStreamReader(socket.getInputStream()));
				StringBuilder stringBuilder = new StringBuilder();	
				String s = null;
				// Reads until the sender closes its end, joining the lines without their line
				// breaks.
				while((s = reader.readLine()) != null){
					stringBuilder.append(s);
				}
				
				Log.d(TAG,"get receive checkInfo:" + stringBuilder.toString());

				if(checkInfo.equals(stringBuilder.toString())){
					result = true;
					isStopReceive = true;
				} else {
					reader.close();
					socket.close();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				if(reader != null){
					reader.close();
				}
				if(socket != null){
					socket.close();
				}
				if(serverSocket != null){
					serverSocket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	public void stopReceiveCheckInfo(){
		try {
			if(serverSocket != null){
				serverSocket.close();
			}
			isStopReceive = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
}
