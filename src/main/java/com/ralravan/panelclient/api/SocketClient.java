package com.ralravan.panelclient.api;

import com.ralravan.panelclient.AppController;
import com.ralravan.panelclient.media.util.LineEncoder;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the panel event log lines to the panel over TCP, one line a connection, off the UI
 * thread. The panel's address and port are those of the saved login.
 */
public class SocketClient {
    private static final ExecutorService sender = Executors.newSingleThreadExecutor();

    public static void send(final String line) {
        final String host = PrefsStore.getPanelAid(AppController.appContext);
        final int port = PrefsStore.getIpt(AppController.appContext);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(host, port), 3000);
                    OutputStream out = socket.getOutputStream();
                    out.write(LineEncoder.toLineBytes(line));
                    out.flush();
                } catch (Exception e) {
                    AppController.logError("SocketClient", "log line not sent: " + e.getMessage());
                }
            }
        });
    }
}
