package jp.daldalor.iqon;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the stand-in web API (stubs/server, stubserver.ApiServer) once per test JVM, as a separate
 * process on 127.0.0.1:80 and :443; it stops when this JVM ends. Its log is target/stubserver.log.
 * Tests that reach the server call {@link #start()} first (e.g. in a @BeforeClass method).
 */
public final class StubServer {

    private StubServer() {
    }

    /** Returns once both ports answer. The flag is a system property: Robolectric loads this class once per sandbox. */
    public static void start() throws IOException, InterruptedException {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") != null) {
                return;
            }
            final String javaBin = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            final String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
            final Process process = new ProcessBuilder(javaBin, "-cp", classPath, "stubserver.ApiServer", "--watch-stdin")
                    .redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stubserver.log")))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            final long deadline = System.currentTimeMillis() + 30000;
            while (!answers(80) || !answers(443)) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException("the stand-in server did not start: see target/stubserver.log");
                }
                Thread.sleep(100);
            }
            System.setProperty("stubserver.started", "true");
        }
    }

    private static boolean answers(final int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
