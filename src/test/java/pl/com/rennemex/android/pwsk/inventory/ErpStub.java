package pl.com.rennemex.android.pwsk.inventory;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

/**
 * Runs the ERP stand-in (stubs/erp/ErpServer.java) on a free local port with a fresh work dir, for
 * each test of a class that holds it as a rule.
 */
public final class ErpStub extends ExternalResource {
    public int port;
    public Path work;
    private Process process;

    @Override
    protected void before() throws Exception {
        // Port 0 asks the system for any free port; the socket is closed at once so the child
        // process can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        work = Files.createTempDirectory("erp-work");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Path log = work.resolve("server.log");
        process = new ProcessBuilder(java, "stubs/erp/ErpServer.java", String.valueOf(port), work.toString())
            .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        // Polls the log every 50 ms for at most 300 rounds, about 15 seconds, and fails early if
        // the process dies; after the last round it goes on without throwing.
        for (int i = 0; i < 300 && !Files.readString(log).startsWith("ERP stand-in"); i++) {
            if (!process.isAlive())
                throw new IllegalStateException("the ERP stand-in did not start: " + Files.readString(log));
            Thread.sleep(50);
        }
    }

    /** Writes login.0.json and inputdata.0.json, as the FTP and SD-card channels read them, into dir. */
    public static void writeFiles(Path dir, String user, String password) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "stubs/erp/ErpServer.java", "--write-files", dir.toString(), user, password)
            .redirectErrorStream(true).start();
        // Reading the output to its end keeps the child from blocking on a full pipe before
        // waitFor.
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0)
            throw new IllegalStateException("the ERP stand-in wrote no files");
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    protected void after() {
        close();
    }

    public void close() {
        // Tests call this to make the server unreachable while the app runs; after calls it too.
        process.destroy();
    }
}
