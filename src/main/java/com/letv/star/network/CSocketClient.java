/*
 * Opens a plain TCP socket, sends an HTTP/1.0 GET that subscribes to a chat path for a cid, then
 * reads the reply on a background thread. Each chunk read goes through netdataParse, which caches
 * text in cachStr across reads and turns each braced object after a "single" marker into a map of
 * strings. Results and connection failures reach the caller through the ISocketOperate callback.
 */
package com.letv.star.network;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端套接字，连接服务器，发送与接受数据
 */
public class CSocketClient {
	private String host;
	private int port;
	private Socket socket;

	DataOutputStream output = null;
	Reader reader = null;

	boolean isLoop = true;
	/**
	 * Counts send failures over the client's whole life; nothing here resets it.
	 */
	int conFailedCount = 0;
	long currentTime = 0;
	private final static int BUFFER_SIZE = 1024 * 1024;
	ReceiveMsgThread receiveMsgThread;
	/**
	 * Keeps received text between reads so a record split over two reads can still be found.
	 */
	StringBuilder cachStr = new StringBuilder();
	boolean isFirst = true;

	/**
	 * host and port are set inside the thread before connect reads them, and connecting, sending
	 * and starting the receiver all run off the caller's thread.
	 */
	public  void start(final String cid){
		new Thread(){
			/* (non-Javadoc)
			 * @see java.lang.Thread#run()
			 */
			@Override
			public void run() {
				host = "chat.videoapp.example";
				port = 80;
				connect();
				StringBuilder buf = new StringBuilder();
				// With cid "548394" the request line is GET /chat/sub/548394 HTTP/1.0.
				buf.append("GET ").append("/").append(Url.chatHome.sub).append("/")
						.append(cid).append(" HTTP/1.0\r\n");
				buf.append("" + "Content-Type: application/x-www-form-urlencoded"
						+ "\r\n");
				buf.append("\r\n");
				System.out.println("Send Message:" + buf.toString());
				send(buf.toString());
				// If connect failed, the socket is still null, so send reports connectFaild and
				// the receive thread exits at once.
				receiveMsg();
			}			
		}.start();		
	}

	/**
	 * An existing socket is reused; returns true only when a socket is set after the call.
	 */
	public boolean connect() {
		boolean isSucess = false;
		try {
			if (socket == null) {
				socket = new Socket(host, port);
			}
			isSucess = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSucess;
	}

	public void send(String str) {
		currentTime = System.currentTimeMillis();
		if (socket == null) {
			if (null != mSocketOperate) {
				mSocketOperate.connectFaild();
			}
			return;
		}
		try {
			OutputStream socketStream = socket.getOutputStream();
			if (socketStream != null) {
				output = new DataOutputStream(socketStream);
				output.write(str.getBytes());
				output.flush();
			} else {
				if (null != mSocketOperate) {
					mSocketOperate.connectFaild();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				// Each failure closes the socket, reconnects and resends recursively: failures 1
				// to 9 retry and the tenth reports connectFaild. If the reconnect fails, the
				// recursive send finds a null socket and reports connectFaild.
				conFailedCount++;
				socket.close();
				socket = null;
				if (conFailedCount < 10) {
					// reconnect before resending
					connect();
					send(str);
				} else {
					if (null != mSocketOperate) {
						mSocketOperate.connectFaild();
					}
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	public void receiveMsg() {
		if (null == receiveMsgThread) {
			receiveMsgThread = new ReceiveMsgThread();
		}

		if (!receiveMsgThread.isAlive()) {
			receiveMsgThread.start();
		}
	}

	public void close() {
		try {
			isLoop = false;
			if (output != null) {
				output.close();
			}
			if (reader != null) {
				reader.close();
			}
			if (socket != null) {
				// Closing the socket makes a read blocked in ReceiveMsgThread throw, which ends
				// that thread.
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	ISocketOperate mSocketOperate;

	public void setISocketOperate(ISocketOperate socketOperate) {
		this.mSocketOperate = socketOperate;
	}

	class SendMsgThread extends Thread {

	}

	class ReceiveMsgThread extends Thread {
		@Override
		public void run() {
			// Reads until the connection ends or close() ends it. The callback runs on this
			// thread, and datas is null when no complete record is in the buffer yet.
			if (isLoop && socket != null) {
				try {
					reader = new InputStreamReader(socket.getInputStream());
					CharBuffer cb = CharBuffer.allocate(BUFFER_SIZE);

					while (reader.read(cb) != -1) {
						// flip limits the buffer to the characters just read, so toString returns
						// only them; clear readies it for the next read.
						cb.flip();

						if (null != mSocketOperate) {
							ArrayList<HashMap<String, Object>> datas = netdataParse(cb
									.toString());
							mSocketOperate.receiveMessageSucess(datas);
						}
						cb.clear();
					}
					System.out
							.println("-----------------------------------------------");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	public ArrayList<HashMap<String, Object>> netdataParse(String str) {
		ArrayList<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
		// 当数据为\"single\"时获取数据
		cachStr = cachStr.append(str);
		// A record runs from the first "{" after a "single" marker to the first "}" after that, so
		// a value holding nested braces is cut at that first "}". For example, "single":{"a":"1"}
		// yields one map with a mapped to "1".
		int beginIndex = cachStr.indexOf("\"single\"");
		int preBeginIndex = beginIndex;
		if (beginIndex > -1) {
			beginIndex = cachStr.indexOf("{", beginIndex);
			if (beginIndex > -1) {
				int endIndex = cachStr.indexOf("}", beginIndex) + 1;
				int preEndIndex = endIndex;
				while (endIndex >= 0 && endIndex > beginIndex) {
					String s = cachStr.substring(beginIndex, endIndex);
					HashMap<String, Object> dataHash = singleJsonParse(s);
					if (null != dataHash) {
						datas.add(dataHash);
					}
					preEndIndex = beginIndex;
					beginIndex = cachStr.indexOf("\"single\"", endIndex);
					if (beginIndex > -1) {
						beginIndex = cachStr.indexOf("{", beginIndex);
						if (beginIndex > -1) {
							preEndIndex = endIndex;
							endIndex = cachStr.indexOf("}", beginIndex) + 1;
						} else {
							break;
						}
					} else {
						break;
					}
				}
				// The cache is cut to the text after preEndIndex, so the next call searches from
				// that point.
				if (preBeginIndex > -1) {
					String myString = cachStr.subSequence(preEndIndex + 1,
							cachStr.length()).toString();
					cachStr.delete(0, cachStr.length());
					cachStr.append(myString);
				}
			} else {
				// null, not an empty list, tells the callback that no record was found; the text
				// stays cached.
				datas = null;
			}
		} else {
			datas = null;
		}

		return datas;
	}

	/**
	 * 解析单提JOSON数据
	 */
	public HashMap<String, Object> singleJsonParse(String s) {
		// Returns null only for null input. Every value is stored through getString, so numbers
		// and nested objects arrive as strings; on malformed JSON the map holds whatever was added
		// before the error, possibly nothing.
		HashMap<String, Object> dataHashMap = null;
		if (null != s) {
			dataHashMap = new HashMap<String, Object>();
			JSONObject dataJosn = null;
			try {
				dataJosn = new JSONObject(s);
				if (null != dataJosn) {
					JSONArray dataJSONArray = dataJosn.names();
					if (null != dataJSONArray) {
						int length = dataJSONArray.length();
						for (int i = 0; i < length; i++) {
							String value = dataJosn.getString(dataJSONArray
									.get(i).toString());
							dataHashMap.put(dataJSONArray.get(i).toString(),
									value);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return dataHashMap;
	}

	public void test() {
		CSocketClient c = new CSocketClient();
		c.start("548394");
	}

	/**
	 * receiveMessageSucess runs on the receive thread and may receive null; connectFaild runs on
	 * whichever thread called send.
	 */
	public interface ISocketOperate {
		public void receiveMessageSucess(
				ArrayList<HashMap<String, Object>> datas);

		public void connectFaild();
	}
}
