/*
 * Stand-in for the download server (a machine on the network, not had here). It serves the files
 * of a folder it is given on a port of this machine and speaks the JSON-line requests that
 * DeviceInfoActivity sends: type 33 (devicechip, devicetype: the folder holds that device's
 * programs) is answered with num and programeInfo0.. (ID: a file's name, Version: the name
 * without its extension), type 34 (fileid) with fileName and fileLength, then the file's bytes;
 * and MainActivity's update request, type 36 (apptype, appversion), with fileLength, then the bytes
 * of the folder's update.apk.
 * One request a connection, one connection at a time; it stops when closed.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class DownloadServer implements Closeable {
    private final ServerSocket server;
    private final File folder;

    /** Listens on host:port and serves the files of folder until closed. */
    public DownloadServer(String host, int port, File folder) throws IOException {
        this.folder = folder;
        server = new ServerSocket(port, 4, InetAddress.getByName(host));
        Thread thread = new Thread(this::serve, "DownloadServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(2000);
                answer(client);
            } catch (IOException | JSONException e) {
                // closed, or the client went away or sent no request: take the next one
            }
        }
    }

    private void answer(Socket client) throws IOException, JSONException {
        String line = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (line == null) {
            return;
        }
        JSONObject request = new JSONObject(line);
        String[] names = folder.list();
        Arrays.sort(names);
        JSONObject reply = new JSONObject().put("type", request.getInt("type"));
        byte[] content = new byte[0];
        if (request.getInt("type") == 33) {
            reply.put("num", names.length);
            for (int i = 0; i < names.length; i++) {
                reply.put("programeInfo" + i, new JSONObject().put("ID", names[i])
                        .put("Version", names[i].replaceFirst("\\.[^.]*$", "")));
            }
        } else if (request.getInt("type") == 34 && Arrays.asList(names).contains(request.getString("fileid"))) {
            content = Files.readAllBytes(new File(folder, request.getString("fileid")).toPath());
            reply.put("fileName", request.getString("fileid")).put("fileLength", content.length);
        } else if (request.getInt("type") == 36 && Arrays.asList(names).contains("update.apk")) {
            content = Files.readAllBytes(new File(folder, "update.apk").toPath());
            reply.put("fileLength", content.length);
        } else {
            return;
        }
        OutputStream out = new BufferedOutputStream(client.getOutputStream());  // the reply line and the bytes go out together
        out.write((reply + "\n").getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
