/*
 * Runs IkeyAuthImpl against a local SOAP server launched once per class as a child Java process
 * from stubs/IkeyAuthServer.java with the single account alice=secret. The client is built from
 * the base URL the server prints as its first output line. Calls with known and unknown
 * credentials must return 0 and -1, and a socket that never answers must end a call with
 * SOAPException.
 */
package net.renvedex.ikeyauth;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import javax.xml.soap.SOAPException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class IkeyAuthImplTest {

	private static Process server;
	private static IkeyAuthImpl ikey;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 makes the server bind a free port, and its stderr is inherited so startup errors
		// show in the test output.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"stubs/IkeyAuthServer.java", "0", "alice=secret").redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String url = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		ikey = new IkeyAuthImpl(url, 5000, 5000);
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	@Test
	public void ikeyAuthPassesTheRightPasswordOnly() throws Exception {
		assertEquals(0, ikey.ikeyAuth(0, "alice", "secret", ""));
		assertEquals(-1, ikey.ikeyAuth(0, "alice", "wrong", ""));
	}

	@Test
	public void ikeyTokenVerifyTimePassesAKnownAccountOnly() throws Exception {
		assertEquals(0, ikey.ikeyTokenVerifyTime("", 0, "alice", "", "secret"));
		assertEquals(-1, ikey.ikeyTokenVerifyTime("", 0, "bob", "", "secret"));
	}

	@Test(timeout = 10000, expected = SOAPException.class)
	public void ikeyAuthGivesUpAfterTheReadTimeout() throws Exception {
		// Nothing reads from or replies on this socket, so the call waits until the 1000 ms read
		// timeout.
		try (ServerSocket silent = new ServerSocket(0)) {
			new IkeyAuthImpl("http://127.0.0.1:" + silent.getLocalPort() + "/", 1000, 1000).ikeyAuth(0, "alice", "secret", "");
		}
	}
}
