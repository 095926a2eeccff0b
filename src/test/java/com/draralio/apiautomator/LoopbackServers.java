/*
 * Builds, once per JVM, an HTTP server, an HTTPS server and a CONNECT proxy, and exposes their
 * URLs, the client key store and the certificates for tests to use. The constructor starts the
 * HTTP server, then runs keytool in a temp directory to make the server chain and client key,
 * loads them into a TLS context, starts the HTTPS server and finally the proxy accept loop on a
 * virtual thread. Both servers send every request to handle(), which answers through send(); the
 * proxy hands each connection to tunnel(), which records its target in proxied and pipes bytes
 * until both directions end.
 */
package com.draralio.apiautomator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;

/**
 * Servers the API step tests call, started once per test run, all on loopback and free ports: an HTTP server and an HTTPS server
 * (TLSv1.2 only, asking for a client certificate; its certificate issued by a test CA with a critical extension no client knows)
 * answering the same routes, and a CONNECT proxy.
 * Routes: /echo/** answers the request as JSON; /json, /xml, /html, /text fixed bodies; /files/data.bin a file;
 * /redirect/N redirects N times (302, or the status given by ?status=) before reaching /echo/done; /elsewhere redirects
 * to /echo/elsewhere on the HTTPS server's port; /slow sleeps;
 * /cookie/set sets a cookie.
 */
class LoopbackServers {
  /**
   * Body of /files/data.bin, for comparing downloaded content.
   */
  static final String FILE_TEXT = "binary-file-content";
  /**
   * Password for both key stores and the keys inside them.
   */
  static final String PASSWORD = "changeit";
  private static final ObjectMapper JSON = new ObjectMapper();

  /**
   * HTTP base URL; expand() substitutes it for BASE.
   */
  final String base;
  final String httpsBase;
  final Path dir;
  /**
   * Raw client.p12 bytes, holding the one client key whose certificate the HTTPS server trusts.
   */
  final byte[] clientP12;
  /**
   * DER encodings of the CA-issued server certificate and of the CA certificate.
   */
  final byte[] serverCertificate;
  final byte[] caCertificate;
  /**
   * CONNECT targets in arrival order, written from tunnel threads, hence a thread-safe list.
   */
  final List<String> proxied = new CopyOnWriteArrayList<>();
  final int proxyPort;
  private final HttpServer http;
  private final HttpsServer https;
  private final ServerSocket proxy;

  private static LoopbackServers instance;

  // One set of servers for the whole test run
  static synchronized LoopbackServers get() {
    try {
      if (instance == null) {
        instance = new LoopbackServers();
      }
      return instance;
    } catch (Exception e) {
      throw new IllegalStateException("Unable to start the loopback servers", e);
    }
  }

  private LoopbackServers() throws Exception {
    // Port 0 on the loopback address lets each server bind a free port.
    InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    http = HttpServer.create(loopback, 0);
    http.createContext("/", this::handle);
    http.start();
    base = "http://127.0.0.1:" + http.getAddress().getPort();

    dir = Files.createTempDirectory("api-step-tls");
    // Server key pair with an IP SAN, at first self-signed; the two-day validity covers a test
    // run.
    keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", "server.p12", "-storepass", PASSWORD);
    // CA key pair marked as a CA by basic constraints, kept in the same store so keytool can sign
    // with it.
    keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=loopback-ca", "-ext", "bc:c", "-validity", "2",
        "-keystore", "server.p12", "-storepass", PASSWORD);
    keytool("-certreq", "-alias", "server", "-file", "server.csr", "-keystore", "server.p12", "-storepass", PASSWORD);
    // The CA signs the server's request, adding the SAN and the critical extension named in the
    // class comment.
    keytool("-gencert", "-alias", "ca", "-infile", "server.csr", "-outfile", "server.cer", "-ext", "SAN=ip:127.0.0.1",
        "-ext", "1.2.3.4:critical=0500", "-validity", "2", "-keystore", "server.p12", "-storepass", PASSWORD);
    // Importing the CA reply replaces the server entry's self-signed certificate with the
    // CA-issued chain.
    keytool("-importcert", "-alias", "server", "-file", "server.cer", "-keystore", "server.p12", "-storepass", PASSWORD);
    // Client key pair in its own store, self-signed.
    keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=api-step-client",
        "-validity", "2", "-storetype", "PKCS12", "-keystore", "client.p12", "-storepass", PASSWORD);
    KeyStore serverStore = load("server.p12");
    KeyStore clientStore = load("client.p12");
    clientP12 = Files.readAllBytes(dir.resolve("client.p12"));
    serverCertificate = serverStore.getCertificate("server").getEncoded();
    caCertificate = serverStore.getCertificate("ca").getEncoded();
    // Removing the CA entry leaves the server key as the only key the key manager can present.
    serverStore.deleteEntry("ca");
    KeyStore trusted = KeyStore.getInstance("PKCS12");
    trusted.load(null, null);
    // Only the client's self-signed certificate is trusted, so it is the one certificate that
    // authenticates a client.
    trusted.setCertificateEntry("client", clientStore.getCertificate("client"));
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(serverStore, PASSWORD.toCharArray());
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(trusted);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    https = HttpsServer.create(loopback, 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls) {
      @Override
      public void configure(HttpsParameters params) {
        SSLParameters parameters = tls.getDefaultSSLParameters();
        parameters.setProtocols(new String[]{"TLSv1.2"});
        // Want, not need: handshakes without a client certificate still succeed, and /echo then
        // reports none.
        parameters.setWantClientAuth(true);
        params.setSSLParameters(parameters);
      }
    });
    https.createContext("/", this::handle);
    https.start();
    httpsBase = "https://127.0.0.1:" + https.getAddress().getPort();

    // Backlog of 50 pending connections, loopback only.
    proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    proxyPort = proxy.getLocalPort();
    Thread.ofVirtual().start(this::acceptTunnels);
  }

  String expand(String json) {
    return json.replace("HTTPS_BASE", httpsBase).replace("BASE", base);
  }

  /**
   * Binds an ephemeral port and closes it at once, returning a port with nothing listening on it
   * at that moment.
   */
  int closedPort() throws IOException {
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      return socket.getLocalPort();
    }
  }

  private void keytool(String... args) throws Exception {
    // Uses the keytool of the running JDK.
    String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
    List<String> command = new ArrayList<>(List.of(keytool));
    command.addAll(List.of(args));
    // Runs in dir so relative store and file names land there; stderr is merged into the output
    // read below.
    Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
    // Output is drained before waitFor so a full pipe cannot stall keytool.
    String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (process.waitFor() != 0) {
      throw new IllegalStateException("keytool failed: " + output);
    }
  }

  private KeyStore load(String file) throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(dir.resolve(file))) {
      store.load(in, PASSWORD.toCharArray());
    }
    return store;
  }

  private void handle(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    // The body is read in full before routing, so it is consumed even by routes that ignore it.
    byte[] request = exchange.getRequestBody().readAllBytes();
    exchange.getResponseHeaders().add("X-Served-By", "loopback");
    try {
      if (path.startsWith("/echo")) {
        Map<String, String> headers = new TreeMap<>();
        // Names are lowercased and repeated values joined with a comma and space; TreeMap keeps
        // keys sorted so the JSON order is stable.
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toLowerCase(), String.join(", ", values)));
        String client = null;
        if (exchange instanceof HttpsExchange secure) {
          try {
            // Subject of the first peer certificate; on plain HTTP client stays null.
            client = ((X509Certificate) secure.getSSLSession().getPeerCertificates()[0]).getSubjectX500Principal().getName();
          } catch (javax.net.ssl.SSLPeerUnverifiedException e) {
            client = "none";
          }
        }
        Map<String, Object> echo = new TreeMap<>();
        echo.put("method", exchange.getRequestMethod());
        echo.put("path", path);
        echo.put("query", exchange.getRequestURI().getRawQuery());
        echo.put("headers", headers);
        // ISO-8859-1 maps each byte to one char, so any byte sequence comes back unchanged.
        echo.put("body", new String(request, StandardCharsets.ISO_8859_1));
        echo.put("clientCertificate", client);
        send(exchange, 200, "application/json", JSON.writeValueAsString(echo));
      } else if (path.equals("/json")) {
        send(exchange, 200, "application/json", "{\"name\": \"pen\", \"price\": 1.5, \"tags\": [\"a\", \"b\"]}");
      } else if (path.equals("/xml")) {
        send(exchange, 200, "application/xml", "<order id=\"7\"><item>pen</item><qty>2</qty></order>");
      } else if (path.equals("/html")) {
        send(exchange, 200, "text/html", "<html><body><h1 id=\"t\">Hello</h1><p>x</p><a href=\"#t\">50% up</a></body></html>");
      } else if (path.equals("/text")) {
        send(exchange, 200, "text/plain", "plain hello\nsecond line");
      } else if (path.equals("/files/data.bin")) {
        send(exchange, 200, "application/octet-stream", FILE_TEXT);
      } else if (path.startsWith("/redirect/")) {
        // /redirect/3 points to /redirect/2, then /redirect/1, then /echo/done, carrying the query
        // on every hop.
        int left = Integer.parseInt(path.substring("/redirect/".length()));
        String query = exchange.getRequestURI().getRawQuery();
        // 7 is the length of status=, so ?status=307 makes every hop answer 307.
        int status = query != null && query.startsWith("status=") ? Integer.parseInt(query.substring(7)) : 302;
        exchange.getResponseHeaders().add("Location", (left <= 1 ? "/echo/done" : "/redirect/" + (left - 1))
            + (query == null ? "" : "?" + query));
        send(exchange, status, "text/plain", "");
      } else if (path.equals("/elsewhere")) {
        exchange.getResponseHeaders().add("Location", httpsBase + "/echo/elsewhere");
        send(exchange, 302, "text/plain", "");
      } else if (path.equals("/slow")) {
        Thread.sleep(3000);
        send(exchange, 200, "text/plain", "late");
      } else if (path.equals("/cookie/set")) {
        exchange.getResponseHeaders().add("Set-Cookie", "sid=abc123; Path=/");
        send(exchange, 200, "text/plain", "set");
      } else {
        send(exchange, 404, "text/plain", "no route " + path);
      }
    } catch (InterruptedException e) {
      // Restores the interrupt flag cleared by the sleep.
      Thread.currentThread().interrupt();
    }
  }

  private static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().add("Content-Type", contentType);
    // HEAD and empty bodies send length -1, meaning no body; 0 would mean a chunked body.
    boolean empty = bytes.length == 0 || "HEAD".equals(exchange.getRequestMethod());
    exchange.sendResponseHeaders(status, empty ? -1 : bytes.length);
    if (!empty) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
    exchange.close();
  }

  // CONNECT proxy: records each CONNECT target, then pipes bytes both ways
  private void acceptTunnels() {
    // Runs until the socket is closed; an accept failure ends the loop.
    while (!proxy.isClosed()) {
      try {
        Socket client = proxy.accept();
        Thread.ofVirtual().start(() -> tunnel(client));
      } catch (IOException e) {
        return;
      }
    }
  }

  private void tunnel(Socket client) {
    try (client) {
      InputStream in = client.getInputStream();
      StringBuilder head = new StringBuilder();
      // Reads a byte at a time up to the blank line, so nothing sent after the CONNECT head is
      // taken from the stream before piping starts.
      while (!head.toString().endsWith("\r\n\r\n")) {
        int b = in.read();
        if (b < 0) {
          return;
        }
        head.append((char) b);
      }
      String[] requestLine = head.toString().split("\r\n")[0].split(" ");
      proxied.add(requestLine[0] + " " + requestLine[1]);
      String[] target = requestLine[1].split(":");
      try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
        // The 200 reply goes out only after the upstream connection succeeds.
        client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        // Upstream-to-client runs on a second virtual thread, client-to-upstream on this one; join
        // waits for both before the sockets close.
        Thread back = Thread.ofVirtual().start(() -> pipe(upstream, client));
        pipe(client, upstream);
        back.join();
      }
    } catch (Exception e) {
      // the client closed the tunnel
    }
  }

  private static void pipe(Socket from, Socket to) {
    try {
      from.getInputStream().transferTo(to.getOutputStream());
      // Half-closing signals end of this direction to the receiver while the other direction keeps
      // flowing.
      to.shutdownOutput();
    } catch (IOException e) {
      // one side closed
    }
  }
}
