/*
 * Stand-in for the FtpClient of JDK 1.4 to 6, which today's JDK replaced with another API.
 * Patched into java.base (see README and pom.xml); only the members that
 * talnomex.logtrap.biz.FTP calls, written from those calls. Data connections are passive.
 */
package sun.net.ftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import sun.net.TelnetInputStream;
import sun.net.TelnetOutputStream;
import sun.net.TransferProtocolClient;

public class FtpClient extends TransferProtocolClient
{
	private boolean binaryMode = false;

	public FtpClient()
	{
	}

	/**
	 * Connects and reads the server's greeting.
	 */
	public void openServer(String host, int port) throws IOException
	{
		super.openServer(host, port);
		if (readServerResponse() >= 400)
			throw new IOException("FTP connect : " + getResponseString());
	}

	public void closeServer() throws IOException
	{
		if (!serverIsOpen()) return;
		issueCommand("QUIT");
		super.closeServer();
	}

	protected int issueCommand(String cmd) throws IOException
	{
		if (!serverIsOpen()) throw new IOException("FTP : not connected");
		sendServer(cmd + "\r\n");
		return readServerResponse();
	}

	/**
	 * Throws IOException on an error reply (4xx or 5xx).
	 */
	protected void issueCommandCheck(String cmd) throws IOException
	{
		if (issueCommand(cmd) >= 400)
			throw new IOException(cmd + " : " + getResponseString());
	}

	public void login(String user, String password) throws IOException
	{
		issueCommandCheck("USER " + user);
		if (lastReplyCode == 331) issueCommandCheck("PASS " + password);
	}

	public void ascii() throws IOException
	{
		issueCommandCheck("TYPE A");
		binaryMode = false;
	}

	public void binary() throws IOException
	{
		issueCommandCheck("TYPE I");
		binaryMode = true;
	}

	public void cd(String remoteDirectory) throws IOException
	{
		issueCommandCheck("CWD " + remoteDirectory);
	}

	public String pwd() throws IOException
	{
		issueCommandCheck("PWD");
		String reply = getResponseString();
		int start = reply.indexOf('"');
		return start == -1 ? reply.substring(4).trim() : reply.substring(start + 1, reply.lastIndexOf('"'));
	}

	/**
	 * The SYST reply after its code, such as "UNIX Type: L8", without the quotes some servers add.
	 */
	public String system() throws IOException
	{
		issueCommandCheck("SYST");
		String reply = getResponseString().substring(4).trim();
		return reply.startsWith("\"") ? reply.substring(1, reply.lastIndexOf('"')) : reply;
	}

	public void rename(String from, String to) throws IOException
	{
		issueCommandCheck("RNFR " + from);
		issueCommandCheck("RNTO " + to);
	}

	public TelnetInputStream list() throws IOException
	{
		return new DataInputStream(openDataConnection("LIST"));
	}

	public TelnetInputStream get(String filename) throws IOException
	{
		return new DataInputStream(openDataConnection("RETR " + filename));
	}

	public TelnetOutputStream put(String filename) throws IOException
	{
		return new DataOutputStream(openDataConnection("STOR " + filename));
	}

	/**
	 * PASV, then the command; the data comes from the port the reply names, on the control
	 * connection's host.
	 */
	private Socket openDataConnection(String cmd) throws IOException
	{
		issueCommandCheck("PASV");
		String reply = getResponseString();
		String[] arNumber = reply.substring(reply.indexOf('(') + 1, reply.indexOf(')')).split(",");
		int port = Integer.parseInt(arNumber[4].trim()) * 256 + Integer.parseInt(arNumber[5].trim());

		Socket socket = new Socket();
		socket.connect(new InetSocketAddress(serverSocket.getInetAddress(), port), defaultConnectTimeout > 0 ? defaultConnectTimeout : 0);
		if (issueCommand(cmd) >= 400) {
			socket.close();
			throw new FileNotFoundException(cmd + " : " + getResponseString());
		}
		return socket;
	}

	/**
	 * Closing the data stream reads the transfer's closing reply (226), so the next command gets
	 * its own reply.
	 */
	private void closeData(Socket socket) throws IOException
	{
		socket.close();
		if (readServerResponse() >= 400)
			throw new IOException("FTP transfer : " + getResponseString());
	}

	private class DataInputStream extends TelnetInputStream
	{
		private final Socket socket;
		private boolean isClosed = false;

		DataInputStream(Socket socket) throws IOException
		{
			super(socket.getInputStream(), FtpClient.this.binaryMode);
			this.socket = socket;
		}

		public void close() throws IOException
		{
			if (isClosed) return;
			isClosed = true;
			closeData(socket);
		}
	}

	private class DataOutputStream extends TelnetOutputStream
	{
		private final Socket socket;
		private boolean isClosed = false;

		DataOutputStream(Socket socket) throws IOException
		{
			super(socket.getOutputStream(), FtpClient.this.binaryMode);
			this.socket = socket;
		}

		public void close() throws IOException
		{
			if (isClosed) return;
			isClosed = true;
			flush();
			closeData(socket);
		}
	}
}
