package pl.com.rennemex.android.pwsk.inventory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the ERP stand-in (stubs/erp/ErpServer.java) on a free local port with a fresh work dir. */
public final class ErpStub implements AutoCloseable {
    public final int port;
    public final Path work;
    private final Process process;

    public ErpStub() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        work = Files.createTempDirectory("erp-work");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "stubs/erp/ErpServer.java", String.valueOf(port), work.toString())
            .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.startsWith("ERP stand-in"))
            throw new IllegalStateException("the ERP stand-in did not start: " + line);
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
