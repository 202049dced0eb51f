package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Backend stand-in: The port the app talks to. The app sends some characters raw in queries (e.g. '|' in homework
 * answers), as old servlet containers accept, but the JDK HTTP server answers 400 to them. This front
 * escapes them in each request line and relays the connection, one request each, to the server behind.
 */
class RawQueryFront {

	private final ServerSocket socket;

	RawQueryFront(int port, final int backPort) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		daemon(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						final Socket c = socket.accept();
						daemon(new Runnable() {
							@Override
							public void run() {
								relay(c, backPort);
							}
						});
					}
				} catch (IOException closed) {
					// stopped
				}
			}
		});
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stubserver-front");
		t.setDaemon(true);
		t.start();
	}

	/** Escapes the request line, asks HTTP/1.0 without keep-alive (the server then closes), and pipes both ways. */
	private static void relay(final Socket c, int backPort) {
		try (Socket b = new Socket(InetAddress.getByName("127.0.0.1"), backPort)) {
			final InputStream in = c.getInputStream();
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int n = 0;
			for (int ch; n < 4 && (ch = in.read()) >= 0;) {
				head.write(ch);
				n = (ch == '\r' || ch == '\n') ? n + 1 : 0;
			}
			String[] lines = head.toString("ISO-8859-1").split("\r\n");
			StringBuilder h = new StringBuilder();
			for (int i = 0; i < lines.length; i++) {
				String l = lines[i];
				if (i == 0) {
					int sp = l.lastIndexOf(' ');
					l = l.substring(0, sp).replace("|", "%7C").replace("^", "%5E").replace("`", "%60")
							.replace("{", "%7B").replace("}", "%7D").replace("\\", "%5C") + " HTTP/1.0";
				} else if (l.toLowerCase().startsWith("connection:")) {
					continue;
				}
				h.append(l).append("\r\n");
			}
			final OutputStream bo = b.getOutputStream();
			bo.write(h.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
			bo.flush();
			daemon(new Runnable() {
				@Override
				public void run() {
					pipe(in, bo);
				}
			});
			pipe(b.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// client or server went away
		} finally {
			try {
				c.close();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private static void pipe(InputStream in, OutputStream out) {
		byte[] buf = new byte[8192];
		try {
			for (int r; (r = in.read(buf)) > 0;) {
				out.write(buf, 0, r);
				out.flush();
			}
		} catch (IOException e) {
			// closed
		}
	}
}
