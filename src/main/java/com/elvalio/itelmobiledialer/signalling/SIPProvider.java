/*
 * Holds the server configuration as one replaceable instance and performs blocking SIP REGISTER
 * exchanges over UDP. Each exchange opens a socket connected to the switch and sends a request; on
 * a 401 it answers the digest challenge once with a second request in the same call. The static
 * registered and networkAvailable flags are shared with DialerService, which reads them when it
 * builds status broadcasts.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The configuration of the operator's servers (billing URL, SIP switch) and the SIP registration.
 * Configured once by DialerApplication before any screen or service is built.
 */
public class SIPProvider {
	/**
	 * register and unregister write this flag, and DialerService clears it when the network is
	 * lost.
	 */
	public static boolean registered = false;
	public static boolean networkAvailable = false;

	private static SIPProvider instance;

	// ends with "/"
	public String billingUrl;
	private final String switchHost;
	private final int switchPort;

	private final SecureRandom random = new SecureRandom();

	private SIPProvider(String billingUrl, String sipSwitch) {
		this.billingUrl = billingUrl;
		int colon = sipSwitch.lastIndexOf(':');
		this.switchHost = colon < 0 ? sipSwitch : sipSwitch.substring(0, colon);
		// A switch of "host:5080" gives host and 5080, and without a colon the port defaults to
		// 5060. A non-numeric port makes configure throw NumberFormatException.
		this.switchPort = colon < 0 ? 5060 : Integer.parseInt(sipSwitch.substring(colon + 1));
	}

	// sipSwitch is "host:port"
	public static synchronized SIPProvider configure(String billingUrl, String sipSwitch) {
		// Each call replaces the instance, so getInstance returns the last configuration and is
		// null before the first call.
		instance = new SIPProvider(billingUrl, sipSwitch);
		return instance;
	}

	public static SIPProvider getInstance() {
		return instance;
	}

	public static SIPProvider getConfiguration() {
		return instance;
	}

	// Blocking network I/O: call off the UI thread. Returns whether the switch answered 200.
	public synchronized boolean register(String username, String password) {
		// The expiry of 3600 s asks for an hour-long binding. The flag follows the outcome, so a
		// failure also clears it.
		registered = sendRegister(username, password, 3600);
		return registered;
	}

	// Blocking network I/O: call off the UI thread. Returns whether the switch answered 200.
	public synchronized boolean unregister(String username, String password) {
		boolean done = sendRegister(username, password, 0);
		registered = false;
		return done;
	}

	private boolean sendRegister(String username, String password, int expires) {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(3000);
			// Connecting first fixes the local address that the Call-ID, Via and Contact use, and
			// lets send and receive omit the peer. Each receive waits at most 3000 ms.
			socket.connect(InetAddress.getByName(switchHost), switchPort);

			String requestUri = "sip:" + switchHost + ":" + switchPort;
			// The Call-ID and From tag stay the same for the challenged retry; only the CSeq moves
			// from 1 to 2, and request draws a fresh Via branch.
			String callId = hex(8) + "@" + socket.getLocalAddress().getHostAddress();
			String tag = hex(4);

			String answer = exchange(socket, request(socket, requestUri, username, callId, tag, 1, expires, null));
			int code = statusCode(answer);
			// 401 carries a digest challenge. Any other final code, for example 403, is decided
			// without a retry.
			if (code == 401) {
				String challenge = header(answer, "WWW-Authenticate");
				String realm = parameter(challenge, "realm");
				String nonce = parameter(challenge, "nonce");
				// A digest without qop: md5 of the 32-hex-digit md5(user:realm:password), the
				// nonce and md5(REGISTER:uri), joined by colons.
				String response = md5(md5(username + ":" + realm + ":" + password) + ":" + nonce + ":"
						+ md5("REGISTER:" + requestUri));
				String authorization = "Digest username=\"" + username + "\", realm=\"" + realm + "\", nonce=\""
						+ nonce + "\", uri=\"" + requestUri + "\", response=\"" + response + "\", algorithm=MD5";
				answer = exchange(socket, request(socket, requestUri, username, callId, tag, 2, expires, authorization));
				code = statusCode(answer);
			}
			// Only 200 succeeds; a second 401 fails, and so does a challenge whose realm or nonce
			// reads as empty.
			return code == 200;
		} catch (IOException e) {
			// no answer within the timeout, or no route to the switch
			return false;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	private String request(DatagramSocket socket, String requestUri, String username, String callId, String tag,
			int cseq, int expires, String authorization) {
		String local = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
		String aor = "<sip:" + username + "@" + switchHost + ">";
		StringBuilder message = new StringBuilder();
		// Each request gets a branch of z9hG4bK plus 16 fresh hex digits; rport asks the switch to
		// answer to the source port.
		message.append("REGISTER ").append(requestUri).append(" SIP/2.0\r\n")
				.append("Via: SIP/2.0/UDP ").append(local).append(";branch=z9hG4bK").append(hex(8)).append(";rport\r\n")
				.append("Max-Forwards: 70\r\n")
				.append("From: ").append(aor).append(";tag=").append(tag).append("\r\n")
				.append("To: ").append(aor).append("\r\n")
				.append("Call-ID: ").append(callId).append("\r\n")
				.append("CSeq: ").append(cseq).append(" REGISTER\r\n")
				.append("Contact: <sip:").append(username).append("@").append(local).append(">\r\n")
				.append("Expires: ").append(expires).append("\r\n");
		if (authorization != null) {
			message.append("Authorization: ").append(authorization).append("\r\n");
		}
		message.append("Content-Length: 0\r\n\r\n");
		return message.toString();
	}

	// Sends the request and waits for its final answer (provisional 1xx answers are skipped).
	private static String exchange(DatagramSocket socket, String request) throws IOException {
		byte[] data = request.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length));
		byte[] buffer = new byte[4096];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			socket.receive(packet);
			String answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
			// Provisional answers, and datagrams without a status line (code 0), stay below 200,
			// so the loop waits again until a final answer arrives or the timeout throws.
			if (statusCode(answer) >= 200) {
				return answer;
			}
		}
	}

	// "SIP/2.0 200 OK" -> 200; 0 when the first line is no status line
	private static int statusCode(String answer) {
		// Without MULTILINE, ^ anchors at the start of the whole datagram, so only its first line
		// is examined.
		Matcher m = Pattern.compile("^SIP/2\\.0 (\\d{3})").matcher(answer);
		return m.find() ? Integer.parseInt(m.group(1)) : 0;
	}

	private static String header(String answer, String name) {
		// Header names match case-insensitively, and the first matching line wins. A missing
		// header gives "", for which parameter also returns "".
		for (String line : answer.split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
				return line.substring(colon + 1).trim();
			}
		}
		return "";
	}

	private static String parameter(String challenge, String name) {
		// Only quoted values are found: nonce="abc" gives abc, while an unquoted value gives "".
		Matcher m = Pattern.compile(name + "\\s*=\\s*\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(challenge);
		return m.find() ? m.group(1) : "";
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		// Zero-padded to two digits per byte, so hex(4) always gives 8 characters, even when the
		// leading random byte is 0.
		return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
