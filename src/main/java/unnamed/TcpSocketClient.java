/*
 * Keeps one TCP connection on a background SocketThread, passing received bytes and state changes
 * to a ReceiveCallback. connect starts the thread only when none exists. The thread connects,
 * reads in a loop and, with reconnection on, retries after a lost or failed connection until stop
 * closes the socket and sets its exit flags. Each send runs on a new short-lived thread calling
 * the synchronized writeBytes. States are 1 connected, 0 closed by the peer and -1 error or
 * stopped.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class TcpSocketClient implements Serializable {
	public String TAG = "lxTcpSocket";

	/**
	 * 数据接收回调
	 */
	public interface ReceiveCallback {
		/**
		 * Runs on the connection thread; buf is the shared 4000-byte read buffer, overwritten by
		 * the next read, so only the first len bytes are valid and must be copied to be kept.
		 */
		void onDataReceived(TcpSocketClient client, byte[] buf, int len);
		void onStateChanged(TcpSocketClient client, int state);
	}

	public int userTag = -1;
	private HeartbeatThread mSendCmdTh = null;
	private SocketThread mThread = null;
	private ReceiveCallback mRecvCbk = null;

	public int getLocalIp() {
		if (mThread != null) {
			return mThread.getLocalIp();
		}
		return 0;
	}

	public int getLocalPort() {
		if (mThread != null) {
			return mThread.getLocalPort();
		}
		return 0;
	}

	public void setRecvCallback(ReceiveCallback cbk) {
		this.mRecvCbk = cbk;
	}

	public void setReconnection(boolean isReconnection) {
		if (mThread != null) {
			SocketThread.setReconnectionOf(mThread, isReconnection);
		}
	}

	/**
	 * Time in milliseconds of the last received data or of the last connect; 0 with no thread or
	 * after a close.
	 */
	public long getRecvTms() {
		if (mThread != null) {
			return SocketThread.getRecvTmsOf(mThread);
		}
		return 0;
	}

	/**
	 * Repeats are dropped: two -1 reports in a row fire once. oldState is never reset, so after a
	 * connection ends with -1, a new one whose first state is also -1 goes unreported.
	 */
	private void notifyStateChanged(int newState) {
		if ((mRecvCbk != null) && (this.oldState != newState)) {
			this.oldState = newState;
			mRecvCbk.onStateChanged(this, newState);
		}
	}

	/**
	 * 定时线程：每 500 毫秒醒来一次，直到被停止或中断
	 */
	public class HeartbeatThread extends Thread {
		public boolean stopRequested = false;
		private long lastTick = 0;
		public int tickCount = 0;

		private HeartbeatThread() {
		}

		private boolean sleepInterruptibly(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Thread has been interrupted, stop work immediately:
				return true;
			}
			return false;
		}

		/**
		 * Only updates lastTick, at most once a second, and sends nothing. Ends when stopRequested
		 * is set or an interrupt cuts the sleep.
		 */
		@Override
		public void run() {
			long cur_tm;
			long delta_tm;

			while (!stopRequested) {
				if (sleepInterruptibly(500)) {
					return;
				}

				cur_tm = System.currentTimeMillis();
				delta_tm = cur_tm - lastTick;
				if (delta_tm > 1000) {
					lastTick = cur_tm;
				}
			}
		}
	}

	private void startSendCmdThread() {
		if (mSendCmdTh == null) {
			mSendCmdTh = new HeartbeatThread();
			mSendCmdTh.start();
		}
	}

	/**
	 * The interrupt wakes it from its 500 ms sleep at once; clearing the field lets the next
	 * connect start a fresh one.
	 */
	private void stopSendCmdThread() {
		if (mSendCmdTh != null) {
			mSendCmdTh.stopRequested = true;
			mSendCmdTh.interrupt();

			mSendCmdTh = null;
		}
	}
	/**
	 * 创建连接线程
	 */
	public void connect(String ip, int port, int timeout, final ReceiveCallback cbk) {
		// Reconnection is on by default. If a connection thread already exists the call does
		// nothing, and ip, port, timeout and cbk are ignored.
		startThread(cbk, ip, port, timeout, true);
	}
	/**
	 * @param isReconnect 是否要重连
	 */
	public void connect(String ip, int port, int timeout, boolean isReconnect, final ReceiveCallback cbk){
		startThread(cbk, ip, port, timeout, isReconnect);
	}

	public void stop() {
		stopThread();
	}

	public boolean isConnected() {
		if ((mThread == null) || !mThread.isSocketConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * 发送指令
	 */
	public int send(byte[] buf) {
		if (buf == null) {
			return -1;
		}

		return sendBytesAsync(buf, buf.length);
	}
	/**
	 * 异步发送指令
	 */
	public int sendBytesAsync(final byte[] buf, int nbytes) {
		// Returns -1 with no live socket, else 0 as soon as the write thread starts; the write's
		// own result is not returned. Each call gets its own thread, so two quick sends may reach
		// the socket in either order.
		if ((mThread == null) || !mThread.isSocketConnected()) {
			return -1;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// mThread is read again when this runs; if the connection has ended meanwhile, the
				// bytes are dropped.
				if (mThread != null) {
					SocketThread.writeBytesOf(mThread, buf, nbytes);
				}
			}
		}).start();

		return 0;
	}

	private void startThread(ReceiveCallback cbk, String ip, int port, int timeout, boolean isReconnect) {
		int ret = 0;
		if (mThread == null) {
			ret = 1;
			// The callback is set before the thread starts, so a fast connect reports to it.
			this.mRecvCbk = cbk;
			mThread = new SocketThread(ip, port, timeout, isReconnect);
			mThread.start();
		}


	}

	private void stopThread() {
		int ret = 0;
		// The thread clears mThread as it ends, which the close below can make happen at once.
		SocketThread thread = mThread;
		if (thread != null) {
			ret = 1;
			// isStopRun makes the thread report -1 on exit; closing the socket breaks a blocked
			// read with an IOException, and the interrupt cuts a reconnect sleep.
			thread.isStopRun = true;
			SocketThread.setExitOf(thread, true);

			SocketThread.closeConnectionOf(thread);
			thread.interrupt();
		}


	}

	public class SocketThread extends Thread  implements Serializable {
		private String Host = System.getProperty("xdrone.drone.host", "192.168.0.161");
		private int Port = 0;
		private int CntTimeOutMs = 2000;
		private boolean IsExit = false;

		private byte[] ReadBuf = new byte[4000];

		private Socket mSocket = null;
		private InputStream IptSt = null;
		private OutputStream OptSt = null;

		private boolean bReconnection = true;
		private long recvTms = 0;

		public boolean isStopRun = false;

		private String mLocalIpStr = "0.0.0.0";
		private int mLocalPort = 0;
		private int mLocalIp = 0;

		private SocketThread(String host, int port, int timeout, boolean isReconnect) {
			if (host != null) {
				Host = host;
			}

			this.bReconnection = isReconnect;
			Port = port;
			// Timeouts of 100 ms or less keep the 2000 ms default; for example 50 gives 2000.
			if (timeout > 100) {
				CntTimeOutMs = timeout;
			}
			IsExit = false;
		}

		/**
		 * Each close has its own try so one failure does not skip the rest. Also runs from
		 * stopThread and writeBytes on other threads, and stops the heartbeat.
		 */
		private void closeConnection() {
			try {
				if (OptSt != null) {
					OptSt.close();
					OptSt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (IptSt != null) {
					IptSt.close();
					IptSt = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (mSocket != null) {
					mSocket.close();
					mSocket = null;
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			mLocalPort = 0;
			mLocalIp = 0;
			mLocalIpStr = "0.0.0.0";

			recvTms = 0;
			stopSendCmdThread();
		}

		/**
		 * 写数据
		 */
		private synchronized int writeBytes(byte[] buf, int nbytes) {
			// An empty buffer, nbytes beyond its length, or no open stream gives -1. On success
			// buf.length is returned, not nbytes.
			// A close on another thread can clear OptSt meanwhile; writing to it then fails below.
			OutputStream out = OptSt;
			if ((buf == null) || (buf.length < 1) || (buf.length < nbytes) || (out == null)) {
				return -1;
			}

			try {
				out.write(buf, 0, nbytes);
				out.flush();
			}catch (IOException e) {
				e.printStackTrace();

				// With the socket closed, a read blocked in run fails, and run then reconnects or
				// exits according to bReconnection.
				notifyStateChanged(-1);

				closeConnection();
				return 0;
			}

			return buf.length;
		}

		public static long getRecvTmsOf(SocketThread thread) {
			return thread.recvTms;
		}

		public static int writeBytesOf(SocketThread thread, byte[] buf, int nbytes) {
			return thread.writeBytes(buf, nbytes);
		}

		public static boolean setReconnectionOf(SocketThread thread, boolean isReconnect) {
			thread.bReconnection = isReconnect;
			return thread.bReconnection;
		}

		public static boolean setExitOf(SocketThread thread, boolean isExit) {
			thread.IsExit = isExit;
			return thread.IsExit;
		}

		public static void closeConnectionOf(SocketThread thread) {
			thread.closeConnection();
		}

		public boolean isSocketConnected() {
			if ((mSocket == null) || !mSocket.isConnected()) {
				return false;
			}
			return true;
		}

		public int getLocalIp() {
			return mLocalIp;
		}

		public int getLocalPort() {
			return mLocalPort;
		}

		@Override
		public void run() {
			long cur_tm, in_nextTestTm, delta_tm;

			boolean isError = true;
			InetSocketAddress remoteAddress;

			cur_tm = 0;
			in_nextTestTm = 0;
			delta_tm = 0;
			while (!IsExit) {
				try {
					if (mSocket == null) {
						// Port 0 leaves nothing to connect to: report -1 and end the thread.
						if (Port == 0) {
							notifyStateChanged(-1);
							IsExit = true;
							isError = true;
							break;
						}

						in_nextTestTm = System.currentTimeMillis();
						remoteAddress = new InetSocketAddress(Host, Port);


						Socket sock = new Socket();
						// Stored before connecting so that stopThread can close a socket still
						// waiting in connect.
						mSocket = sock;

						sock.connect(remoteAddress, CntTimeOutMs);
						sock.setKeepAlive(true);

						OptSt = sock.getOutputStream();

						IptSt = sock.getInputStream();

						byte[] ipBa = sock.getLocalAddress().getAddress();
						if ((ipBa != null) && (ipBa.length >= 4)) {
							int ip;
							ip = (ipBa[0] & 0xff) | ((ipBa[1] & 0xff) << 8) | ((ipBa[2] & 0xff) << 16) | ((ipBa[3] & 0xff) << 24);
							mLocalIp = ip;
							String format = "%d.%d.%d.%d";
							mLocalIpStr = String.format(Locale.ENGLISH, format, ipBa[0] & 0xff, ipBa[1] & 0xff, ipBa[2] & 0xff, ipBa[3] & 0xff);
						} else {
							mLocalIp = 0;
							mLocalIpStr = "0.0.0.0";
						}
						recvTms = System.currentTimeMillis();

						mLocalPort = sock.getLocalPort();
						String format = "连接成功: Host[%s:%d]   Local[%s:%d] 0x%08x";
						String.format(Locale.ENGLISH, format, Host, Port, mLocalIpStr, mLocalPort, mLocalIp);

						notifyStateChanged(1);
						startSendCmdThread();
					}

					InputStream in = IptSt;
					if ((mSocket != null) && (in != null)) {
						int len = in.read(ReadBuf);

						if (len < 0)
						{
							// The peer closed the connection: without reconnection the thread
							// exits reporting 0; otherwise it reports 0, closes, and reconnects on
							// the next pass.
							if (bReconnection == false) {
								IsExit = true;
								isError = false;
								break;
							}
							notifyStateChanged(0);
							closeConnection();
						} else {
							recvTms = System.currentTimeMillis();

							if (mRecvCbk != null) {
								mRecvCbk.onDataReceived(TcpSocketClient.this, ReadBuf, len);
							}

						}
					}

					cur_tm = System.currentTimeMillis();

				} catch (IOException e) {
					if (bReconnection == false) {
						IsExit = true;
						isError = true;
						break;
					}

					notifyStateChanged(-1);

					closeConnection();
				}

				cur_tm = System.currentTimeMillis();

				// 未连接时按 CntTimeOutMs 间隔重连；已连接时每 1 毫秒读取一次
				delta_tm = cur_tm - in_nextTestTm;
				// With CntTimeOutMs 2000, an attempt started at t=0 that fails at t=500 sleeps
				// 1500, so the next starts near t=2000; after more than 2000 ms the sleep is 0.
				// While connected the 1 ms sleep only spaces out reads.
				if (delta_tm > CntTimeOutMs){
					in_nextTestTm = cur_tm;
					delta_tm = 0;
				} else {
					delta_tm = CntTimeOutMs - delta_tm;
				}

				try {
					if (mSocket == null) {
						Thread.sleep(delta_tm);
					} else {
						Thread.sleep(1);
					}
				} catch (InterruptedException e) {
					// An interrupt, as sent by stopThread, ends the loop; isError keeps its last
					// value.
					IsExit = true;

					break;
				}
			}

			// The final state is 0 only when the peer closed with reconnection off and stop was
			// not called; every other exit reports -1.
			int state = 0;
			if (isError || isStopRun) {
				state = -1;
			}
			notifyStateChanged(state);

			// After this, no further callbacks reach the caller, and connect may start a new
			// thread.
			setRecvCallback(TcpSocketClient.this, null);
			setThread(TcpSocketClient.this, null);

			closeConnection();


			String info = "退出 连接 线程  isError:" + isError + "  isStopRun:" + isStopRun + "   mSocket:" + isSocketConnected();
		}
	}

	/**
	 * 设置线程
	 */
	public static SocketThread setThread(TcpSocketClient client, SocketThread thread) {
		client.mThread = thread;
		return thread;
	}

	public static ReceiveCallback getRecvCallback(TcpSocketClient client) {
		return client.mRecvCbk;
	}

	public static ReceiveCallback setRecvCallback(TcpSocketClient client, ReceiveCallback recvCbk) {
		client.mRecvCbk = recvCbk;
		return client.mRecvCbk;
	}

	public static void stopSendCmdThreadOf(TcpSocketClient client) {
		client.stopSendCmdThread();
	}

	public static void notifyStateChangedOf(TcpSocketClient client, int state) {
		client.notifyStateChanged(state);
	}

	/**
	 * Starts at -2, a value no state uses, so the first state reported after construction always
	 * fires.
	 */
	private int oldState = -2;

	public static void startSendCmdThreadOf(TcpSocketClient client) {
		client.startSendCmdThread();
	}

	/**
	 * 获取连接线程
	 */
	public static SocketThread getThread(TcpSocketClient client) {
		return client.mThread;
	}

}
