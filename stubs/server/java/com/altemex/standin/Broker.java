/*
 * Brings up the broker of the message centre: the real mosquitto (Debian's /usr/sbin/mosquitto) on
 * 127.0.0.1, anonymous, in memory. The port is the setting altemex.mqtt.port (default 1883); the
 * message-centre stand-in hands it to the app. A mosquitto started here ends with this JVM.
 */
package com.altemex.standin;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Broker {

    public static int port() {
        return Integer.getInteger("altemex.mqtt.port", 1883);
    }

    /** Starts mosquitto on the port unless something listens there already; null if it was up. */
    public static Process ensure(int port) {
        if (listening(port)) {
            return null;
        }
        try {
            return start(port);
        } catch (IOException e) {
            System.err.println("mosquitto not started: " + e);
            return null;
        }
    }

    /** Starts mosquitto on the port and waits until it listens. */
    public static Process start(int port) throws IOException {
        File conf = File.createTempFile("mosquitto", ".conf");
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n")
                .getBytes(StandardCharsets.UTF_8));
        Process process = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100 && !listening(port); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (!listening(port)) {
            process.destroy();
            throw new IOException("mosquitto does not listen on " + port);
        }
        return process;
    }

    static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
