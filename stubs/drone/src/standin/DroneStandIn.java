/*
 * Drone stand-in (not part of the app). The real drone is a host device that can't be had here,
 * so this small program plays it on loopback with the protocol that MjxController speaks:
 * JSON commands on TCP 8080, the photo list and downloads on side TCP ports, and 0xAA
 * flight-controller frames inside UDP packets (phone :8001 <-> drone :9001). It keeps its photos
 * and videos in a folder, and flies a simple simulated aircraft from the control and command
 * frames that it receives. Its camera's picture (a horizon that the gimbal and the aircraft move)
 * goes to the player's stand-in on the RTSP port (554) in a plain form the two agree on: once the
 * stream has been checked, 25 times a second a JPEG, each after its length (4 bytes) and its width
 * and height (2 bytes each).
 *
 * Run alone: java stubs/drone/src/standin/DroneStandIn.java [media folder]
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DroneStandIn implements Closeable {

    public static final int CMD_PORT = 8080;
    public static final int DRONE_UDP_PORT = 9001;
    public static final int PHONE_UDP_PORT = 8001;
    public static final int VIDEO_PORT = 554;
    private static final String[] ATTR_KEYS = {"saturation", "hue", "brightness", "contrast", "specialeffects", "awb", "iso", "resolution"};
    private static final double METERS_PER_DEGREE = 111320.0;

    private final File media;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final List<Closeable> open = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private volatile boolean running = true;
    private volatile InetAddress phone = null;
    private DatagramSocket udp;
    private int udpSeq = 0;

    // camera
    private final Map<String, Integer> attr = new LinkedHashMap<>();
    private boolean mirror = false;
    private boolean flip = false;
    private long streamCheck = -1;
    private volatile boolean streamChecked = false;
    private boolean recording = false;
    /** What the app has sent so far: flight-controller frames, stick frames and stream requests. */
    public volatile int framesReceived = 0, controlFrames = 0, streamRequests = 0;
    /** Video connections opened so far, and pictures sent on them. */
    public volatile int videoClients = 0, videoFrames = 0;
    private long recordStart = 0, lastAppPhoto = 0, lastAppRecord = 0;

    // aircraft
    public double lat = 22.5431, lon = 113.9585;
    private double homeLat = lat, homeLon = lon;
    public double altitude = 0, heading = 0, speed = 0;
    /** The camera's tilt in degrees, 0 level to -90 straight down, moved by the gimbal frames (0x1E). */
    public double gimbalPitch = 0;
    /** The gimbal's level trim, in steps. */
    public int gimbalTrim = 0;
    public int mode = 13;
    private int prevLockedMode = 13;
    private long modeUntil = 0;
    private int lastSetCmd = 0;
    private double climbTo = 0, drained = 0;
    public int voltage = 84;
    public boolean gpsOn = true, headless = false;
    /** Satellites in view: the receiver counts them while GPS positioning is off too. */
    public int satellites = 12;
    public int fenceAlt = 0, fenceDist = 0, returnAlt = 30, radius = 10;
    private int aileron = 0x80, elevator = 0x80, throttle = 0x80, rudder = 0x80, lastFlags = 0;
    private double phoneLat = Double.NaN, phoneLon = Double.NaN, circleLat, circleLon, circleAngle;
    private final List<double[]> waypoints = new ArrayList<>();
    private int cruiseChunks = 0, cruiseIndex = 0;

    public DroneStandIn(File media) {
        this.media = media;
        media.mkdirs();
        int[] start = {128, 50, 128, 128, 0, 0, 100, 1};
        for (int ix = 0; ix < ATTR_KEYS.length; ix++) {
            attr.put(ATTR_KEYS[ix], start[ix]);
        }
    }

    public static void main(String[] args) throws Exception {
        DroneStandIn drone = new DroneStandIn(new File(args.length > 0 ? args[0] : "target/drone-media")).start();
        System.out.println("drone stand-in on 127.0.0.1:" + CMD_PORT + " and udp " + DRONE_UDP_PORT
                + "; type photo or record for the drone's own buttons");
        java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().equals("photo")) drone.pressButton(0x11);
            if (line.trim().equals("record")) drone.pressButton(0x12);
        }
    }

    public DroneStandIn start() throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(loopback, CMD_PORT));
        open.add(server);
        udp = new DatagramSocket(new InetSocketAddress(loopback, DRONE_UDP_PORT));
        open.add(udp);
        thread("cmd", () -> {
            while (running) {
                Socket client = server.accept();
                open.add(client);
                if (!running) client.close(); // accepted while closing
                phone = client.getInetAddress();
                thread("cmd-client", () -> serveCommands(client));
            }
        });
        thread("udp", () -> {
            byte[] buf = new byte[2048];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                udp.receive(packet);
                phone = packet.getAddress();
                onPacket(Arrays.copyOf(buf, packet.getLength()));
            }
        });
        ServerSocket video = new ServerSocket();
        video.setReuseAddress(true);
        video.bind(new InetSocketAddress(loopback, VIDEO_PORT));
        open.add(video);
        thread("video", () -> {
            while (running) {
                Socket client = video.accept();
                open.add(client);
                videoClients++;
                thread("video-client", () -> serveVideo(client));
            }
        });
        thread("fly", () -> {
            long last = System.currentTimeMillis();
            while (running) {
                Thread.sleep(100);
                long now = System.currentTimeMillis();
                synchronized (this) {
                    fly((now - last) / 1000.0, now);
                }
                last = now;
                sendFrame(statusFrame());
            }
        });
        return this;
    }

    @Override
    public void close() {
        running = false;
        for (Closeable c : new ArrayList<>(open)) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }

    private interface Body {
        void run() throws Exception;
    }

    private void thread(String name, Body body) {
        Thread t = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                if (running && !(e instanceof IOException)) e.printStackTrace();
            }
        }, "drone-" + name);
        t.setDaemon(true);
        t.start();
    }

    // ---- video ----

    private void serveVideo(Socket client) throws IOException, InterruptedException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(client.getOutputStream());
        for (int i = 0; i < 50 && !streamChecked; i++) Thread.sleep(40); // the check follows the request
        while (running && streamChecked && !client.isClosed()) {
            byte[] jpeg = cameraPicture(320, 180, String.format("%d  %.5f %.5f  %.0f m", videoFrames, lat, lon, altitude));
            out.writeInt(jpeg.length);
            out.writeShort(320);
            out.writeShort(180);
            out.write(jpeg);
            out.flush();
            videoFrames++;
            Thread.sleep(40);
        }
        client.close();
    }

    /** What the camera sees now, as a JPEG: sky over ground, the horizon moved by the gimbal and the height. */
    private byte[] cameraPicture(int w, int h, String text) throws IOException {
        return jpeg(picture(w, h, h / 2 + (int) ((gimbalPitch + altitude) * 2), text)); // a lower camera sees more ground
    }

    /** A camera's picture: sky over ground at the horizon's row, with a line of text. */
    public static java.awt.image.BufferedImage picture(int w, int h, int horizon, String text) {
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(new java.awt.Color(0x87CEEB));
        g.fillRect(0, 0, w, h);
        g.setColor(new java.awt.Color(0x3C8D2F));
        g.fillRect(0, Math.max(0, Math.min(h, horizon)), w, h);
        g.setColor(java.awt.Color.WHITE);
        g.drawString(text, 8, 16);
        g.dispose();
        return picture;
    }

    public static byte[] jpeg(java.awt.image.BufferedImage picture) throws IOException {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(picture, "jpg", jpeg);
        return jpeg.toByteArray();
    }

    // ---- TCP JSON commands ----

    private void serveCommands(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        StringBuilder pending = new StringBuilder();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            pending.append(new String(buf, 0, n, StandardCharsets.UTF_8));
            int depth = 0, start = -1;
            for (int ix = 0; ix < pending.length(); ix++) {
                char c = pending.charAt(ix);
                if (c == '{' && depth++ == 0) start = ix;
                if (c == '}' && --depth == 0 && start >= 0) {
                    byte[] reply = answer(parse(pending.substring(start, ix + 1)));
                    if (reply != null) {
                        synchronized (out) {
                            out.write(reply);
                            out.flush();
                        }
                    }
                    pending.delete(0, ix + 1);
                    ix = -1;
                }
            }
        }
    }

    /** Reads a flat JSON object of string and number values. */
    static Map<String, String> parse(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(\"([^\"]*)\"|-?[0-9.]+)").matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
        }
        return map;
    }

    private static int num(Map<String, String> msg, String key, int def) {
        try {
            return Integer.parseInt(msg.get(key));
        } catch (Exception e) {
            return def;
        }
    }

    private static String json(Object... pairs) {
        StringBuilder sb = new StringBuilder("{");
        for (int ix = 0; ix < pairs.length; ix += 2) {
            if (ix > 0) sb.append(',');
            Object v = pairs[ix + 1];
            sb.append('"').append(pairs[ix]).append("\":");
            sb.append(v instanceof String ? "\"" + v + "\"" : String.valueOf(v));
        }
        return sb.append('}').toString();
    }

    private synchronized byte[] answer(Map<String, String> msg) throws IOException {
        String type = String.valueOf(msg.get("type"));
        String reply;
        switch (type) {
            case "synctime":
                reply = json("type", "synctime_res", "result", 0);
                break;
            case "getvideostatus":
                boolean high = attr.get("resolution") == 1;
                reply = json("type", "getvideostatus_res", "wdr", 0, "mirror", mirror ? 1 : 0, "flip", flip ? 1 : 0,
                        "width", high ? 1920 : 1280, "height", high ? 1080 : 720, "fps", 25, "bitrate", high ? 4000 : 2000,
                        "resolution", attr.get("resolution"), "capability", 1, "gop", 25, "subStatus", recording ? 1 : 0);
                break;
            case "getsdspace":
                // The card in this stub always holds 8 GiB, and only the files in the media folder
                // count as used, unlike the drone, which reports its own card.
                long capacity = 8L << 30;
                long used = 0;
                for (File f : files()) used += f.length();
                double usedPercent = used * 100.0 / capacity;
                reply = json("type", "getsdspace_res", "errorcode", 0, "totalspace", 8, "totalspace_decimals", 0,
                        "sdspace", (int) usedPercent, "sdspace_decimals", (int) ((usedPercent % 1) * 100));
                break;
            case "getversioninfo":
                reply = json("type", "getversioninfo", "firmware", 1, "curmodel", "2.4G_B1");
                break;
            case "getdeviceparameter":
                reply = json("type", "getdeviceparameter_res", "fwversion", "1.0.0", "ptz", 1);
                break;
            case "getmediaattr":
                List<Object> pairs = new ArrayList<>(Arrays.asList("type", "getmediaattr_res"));
                attr.forEach((k, v) -> pairs.addAll(Arrays.asList(k, v)));
                reply = json(pairs.toArray());
                break;
            case "setmediaattr":
                for (String key : ATTR_KEYS) {
                    int v = num(msg, key, -1);
                    if (v != -1) attr.put(key, v);
                }
                reply = json("type", "setmediaattr_res", "result", 0);
                break;
            case "setmirror":
            case "setflip":
                if (type.equals("setmirror")) mirror = num(msg, "status", 0) != 0;
                else flip = num(msg, "status", 0) != 0;
                reply = json("type", type + "_res", "result", 0);
                break;
            case "setrecordstatus":
                setRecording(num(msg, "status", 0) != 0);
                reply = json("type", "setrecordstatus_res", "status", recording ? 1 : 0);
                break;
            case "takepicture":
                reply = json("type", "takepicture_res", "filename", takePhoto());
                break;
            case "streamvideo":
                long a = 256 + random.nextInt(60000), b = 256 + random.nextInt(60000);
                streamCheck = foldSum(a) + foldSum(b);
                streamChecked = false;
                streamRequests++;
                reply = json("type", "streamvideo_res", "rtspname", "live", "specialval", a + "/" + b);
                break;
            case "streamcheck":
                streamChecked = String.valueOf(streamCheck).equals(msg.get("val"));
                reply = json("type", "streamcheck_res", "result", streamChecked ? 0 : -1);
                break;
            case "getindexfile":
                reply = json("type", "getindexfile_res", "port", serveOnce(listBlock(".jpg", "THUMB,0,0,0\n")));
                break;
            case "getvideolist":
                return listBlock(".mp4", "");
            case "downloadfile":
                File file = new File(media, new File(String.valueOf(msg.get("filename"))).getName());
                byte[] data = !file.isFile() ? new byte[0]
                        : num(msg, "filetype", 0) == 4 ? cameraPicture(160, 90, file.getName()) // a video's preview picture
                        : Files.readAllBytes(file.toPath());
                byte[] chunk = new byte[4 + data.length];
                System.arraycopy(data, 0, chunk, 4, data.length);
                reply = json("type", "downloadfile_res", "port", serveOnce(chunk), "filesize", data.length);
                break;
            case "downloadfilefinish":
                reply = json("type", "downloadfilefinish_res", "filename", msg.get("filename"));
                break;
            case "deletefile":
                boolean deleted = new File(media, new File(String.valueOf(msg.get("filename"))).getName()).delete();
                reply = json("type", "deletefile_res", "result", deleted ? 0 : -1);
                break;
            default:
                reply = json("type", type + "_res", "result", -1);
        }
        return reply.getBytes(StandardCharsets.UTF_8);
    }

    /** The stream check value: the sum of every step of folding the number down to one byte. */
    private static long foldSum(long v) {
        long sum = 0;
        while ((v >> 8) != 0) {
            v = (v & 0xFF) + (v >> 8);
            sum += v;
        }
        return sum;
    }

    private File[] files() {
        File[] all = media.listFiles(File::isFile);
        if (all == null) return new File[0];
        Arrays.sort(all);
        return all;
    }

    /** A file list: a big-endian length, then one "name,size,0,0" line per file. */
    private byte[] listBlock(String suffix, String first) {
        StringBuilder text = new StringBuilder(first);
        for (File f : files()) {
            if (f.getName().toLowerCase().endsWith(suffix)) text.append(f.getName()).append(',').append(f.length()).append(",0,0\n");
        }
        byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[4 + body.length];
        block[0] = (byte) (body.length >> 24);
        block[1] = (byte) (body.length >> 16);
        block[2] = (byte) (body.length >> 8);
        block[3] = (byte) body.length;
        System.arraycopy(body, 0, block, 4, body.length);
        return block;
    }

    /** Opens a side port that sends the data to the first client in one write and closes. */
    private int serveOnce(byte[] data) throws IOException {
        ServerSocket side = new ServerSocket(0, 1, loopback);
        open.add(side);
        side.setSoTimeout(10000);
        thread("side", () -> {
            try (ServerSocket s = side; Socket client = s.accept()) {
                client.getOutputStream().write(data);
                client.getOutputStream().flush();
            }
        });
        return side.getLocalPort();
    }

    private String takePhoto() throws IOException {
        String name = String.format("%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS%1$tL.jpg", System.currentTimeMillis());
        // A photo in this stub is a 64 by 48 picture of flat sky over ground, its blue channel
        // brighter with altitude, unlike the drone, which saves what its camera sees.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int sky = (int) Math.min(255, 80 + altitude);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, y < 24 ? (sky << 8) | 0xFF : 0x3C7A2E);
        }
        javax.imageio.ImageIO.write(image, "jpg", new File(media, name));
        return name;
    }

    private void setRecording(boolean on) throws IOException {
        if (recording && !on) {
            String name = String.format("%1$tY%1$tm%1$td-%1$tH%1$tM%1$tS.mp4", recordStart);
            // The recorded video in this stub is random bytes, 250 per millisecond of recording
            // and at least 1024, so only its name and size mean anything, unlike the drone, which
            // saves what its camera filmed.
            byte[] video = new byte[(int) Math.max(1024, (System.currentTimeMillis() - recordStart) * 250)];
            random.nextBytes(video);
            Files.write(new File(media, name).toPath(), video);
        }
        if (!recording && on) recordStart = System.currentTimeMillis();
        recording = on;
    }

    // ---- UDP ----

    /** A UDP packet's checksum: the inverted, folded sum of every byte but [10]. */
    private static byte packetChecksum(byte[] p) {
        int sum = 0;
        for (int ix = 0; ix < p.length; ix++) if (ix != 10) sum += p[ix] & 0xFF;
        while ((sum >> 8) != 0) sum = (sum & 0xFF) + (sum >> 8);
        return (byte) ~sum;
    }

    /** A flight-controller frame's checksum: the sum of every byte but [0] and [3]. */
    private static byte frameChecksum(byte[] f) {
        int ck = 0;
        for (int ix = 1; ix < f.length; ix++) if (ix != 3) ck += f[ix] & 0xFF;
        return (byte) ck;
    }

    private void onPacket(byte[] p) throws IOException {
        if (p.length < 12 || (p[0] & 0xFF) != 0x5B || (p[1] & 0xFF) != 0x52 || (p[2] & 0xFF) != 0x74 || (p[3] & 0xFF) != 0x3E) return;
        int cmd = (p[8] & 0xFF) | ((p[9] & 0xFF) << 8);
        if (packetChecksum(p) != p[10] || cmd != 0xE0) return;
        byte[] frame = Arrays.copyOfRange(p, 12, p.length);
        if (frame.length < 5 || (frame[0] & 0xFF) != 0xAA || (frame[2] & 0xFF) != frame.length) return;
        if (frameChecksum(frame) != frame[3]) return;
        byte[] reply;
        framesReceived++;
        synchronized (this) {
            reply = onFrame(frame);
        }
        if (reply != null) sendFrame(reply);
    }

    private void sendPacket(int cmd, byte[] payload) {
        InetAddress to = phone;
        if (to == null || udp == null) return;
        byte[] p = new byte[12 + payload.length];
        p[0] = 0x5B;
        p[1] = 0x52;
        p[2] = 0x74;
        p[3] = 0x3E;
        p[4] = (byte) p.length;
        p[5] = (byte) (p.length >> 8);
        p[6] = 1;
        p[8] = (byte) cmd;
        p[9] = (byte) (cmd >> 8);
        System.arraycopy(payload, 0, p, 12, payload.length);
        synchronized (udp) {
            p[7] = (byte) udpSeq++;
            p[10] = packetChecksum(p);
            try {
                udp.send(new DatagramPacket(p, p.length, to, PHONE_UDP_PORT));
            } catch (IOException e) {
            }
        }
    }

    private void sendFrame(byte[] frame) {
        frame[3] = frameChecksum(frame);
        sendPacket(0xD0, frame);
    }

    /** The drone's own photo (0x11) or record (0x12) button. */
    public void pressButton(int cmd) throws IOException {
        synchronized (this) {
            if (cmd == 0x11) takePhoto();
            else setRecording(!recording);
        }
        sendPacket(cmd, new byte[]{(byte) (cmd == 0x11 ? 1 : (recording ? 1 : 0))});
    }

    private static byte[] frame(int cmd, int len) {
        byte[] f = new byte[len];
        f[0] = (byte) 0xAA;
        f[1] = (byte) cmd;
        f[2] = (byte) len;
        return f;
    }

    private static int s16(byte[] f, int at) {
        return (short) ((f[at] & 0xFF) | (f[at + 1] << 8));
    }

    private static double coord(byte[] f, int at) {
        return ((f[at] & 0xFF) | ((f[at + 1] & 0xFF) << 8) | ((f[at + 2] & 0xFF) << 16) | (f[at + 3] << 24)) / 1e7;
    }

    private boolean flying() {
        return altitude > 0 || (mode >= 1 && mode <= 6) || mode == 11 || (mode >= 14 && mode <= 17);
    }

    /** Applies a control or command frame and returns the reply frame, if any. */
    private byte[] onFrame(byte[] f) throws IOException {
        int cmd = f[1] & 0xFF;
        int result = 1;
        switch (cmd) {
            case 0x1C:
                controlFrames++;
                aileron = f[4] & 0xFF;
                elevator = f[5] & 0xFF;
                throttle = f[6] & 0xFF;
                rudder = f[7] & 0xFF;
                int flags = f[8] & 0xFF;
                if ((flags & 1) != 0 && (lastFlags & 1) == 0 && !flying()) {
                    mode = (mode == 12) ? prevLockedMode : 12;
                }
                lastFlags = flags;
                return null;
            case 0x1E: // gimbal: byte 5 is the tilt speed's sign (25 up, -25 down), 5 degrees a frame;
                // byte 4 bits 3 and 4 turn the level trim one step either way
                gimbalPitch = Math.max(-90, Math.min(0, gimbalPitch + Math.signum(f[5]) * 5));
                gimbalTrim += (f[4] & 8) != 0 ? 1 : (f[4] & 16) != 0 ? -1 : 0;
                return null;
            case 0x01:
                if (f[15] != 0) { // the phone has a fix
                    phoneLon = coord(f, 4);
                    phoneLat = coord(f, 8);
                }
                return null;
            case 0x02:
                int altitudeLimit = f[5] & 0xFF;
                if (f[4] != 0 || f[5] != 0) returnAlt = f[4] & 0xFF;
                fenceAlt = altitudeLimit;
                fenceDist = s16(f, 6);
                break;
            case 0x03:
                radius = s16(f, 4);
                break;
            case 0x04:
                mode = 4;
                result = 2;
                break;
            case 0x06:
                circleLat = lat;
                circleLon = lon - radius / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
                circleAngle = 0;
                mode = 5;
                break;
            case 0x08:
                cruiseIndex = 0;
                mode = waypoints.isEmpty() ? mode : 6;
                break;
            case 0x16:
                mode = flying() ? 3 : mode;
                break;
            case 0x05:
            case 0x07:
            case 0x09:
            case 0x17:
                mode = flying() ? 2 : mode;
                break;
            case 0x18: // the app's shutter, sent five times 350 ms apart: one photo
                long now = System.currentTimeMillis();
                if (now - lastAppPhoto > 500) takePhoto();
                lastAppPhoto = now;
                return null; // not answered: a 0x18 or 0x19 frame from the drone is its own button
            case 0x19: // the app's record frame, also sent five times: one press
                now = System.currentTimeMillis();
                if (now - lastAppRecord > 500) setRecording(f[4] != 0);
                lastAppRecord = now;
                return null;
            case 0x1A:
                result = 6;
                break;
            case 0x1D:
                setCmd(f[4] & 0xFF);
                break;
            case 0x20:
                gpsOn = f[4] != 0;
                break;
            default:
                if (cmd >= 0x10 && cmd <= 0x15) {
                    int at = 4;
                    if (cmd == 0x10) {
                        cruiseChunks = f[4] & 0xFF;
                        waypoints.clear();
                        at = 5;
                    }
                    for (; at + 8 <= f.length; at += 8) waypoints.add(new double[]{coord(f, at + 4), coord(f, at)});
                    // the upload is answered, as 0x10, once its last chunk is in
                    if (cmd - 0x10 + 1 < cruiseChunks) return null;
                    cmd = 0x10;
                    break;
                }
                return null;
        }
        byte[] reply = frame(cmd, 5);
        reply[4] = (byte) result;
        return reply;
    }

    /** SetCmd values are pulses: the app repeats a value, then sends 0. */
    private void setCmd(int value) {
        long now = System.currentTimeMillis();
        boolean pulse = value != lastSetCmd;
        lastSetCmd = value;
        if (!pulse) {
            return;
        }
        if (value == 8) {
            if (mode == 12) {
                homeLat = lat;
                homeLon = lon;
                mode = 2;
                climbTo = 1.5;
            } else if (flying()) {
                mode = 11;
            }
        } else if (value == 1) {
            headless = !headless;
        } else if ((value == 2 || value == 4) && !flying()) {
            prevLockedMode = (mode == 0 || mode == 13) ? mode : prevLockedMode;
            mode = value == 2 ? 8 : 9;
            modeUntil = now + 2000;
        }
    }

    private static double stick(int v) {
        return (v - 0x80) / 125.0;
    }

    private void moveToward(double tLat, double tLon, double meters) {
        double dy = (tLat - lat) * METERS_PER_DEGREE;
        double dx = (tLon - lon) * METERS_PER_DEGREE * Math.cos(Math.toRadians(lat));
        double d = Math.hypot(dx, dy);
        if (d < 1e-6) return;
        double k = Math.min(1, meters / d);
        move(dy * k, dx * k);
        heading = (Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360;
    }

    private void move(double north, double east) {
        lat += north / METERS_PER_DEGREE;
        lon += east / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
    }

    public double distance() {
        double dy = (lat - homeLat) * METERS_PER_DEGREE;
        double dx = (lon - homeLon) * METERS_PER_DEGREE * Math.cos(Math.toRadians(lat));
        return Math.hypot(dx, dy);
    }

    private void fly(double dt, long now) {
        double beforeLat = lat, beforeLon = lon;
        if (modeUntil != 0 && now > modeUntil) {
            modeUntil = (mode == 9) ? now + 2000 : 0;
            mode = (mode == 9) ? 10 : prevLockedMode;
        }
        if (!gpsOn && mode == 13) mode = 0;
        if (gpsOn && mode == 0) mode = 13;
        switch (mode) {
            case 1:
            case 2:
                altitude += (stick(throttle) * 3 + (altitude < climbTo ? 1 : 0)) * dt;
                climbTo = altitude >= climbTo ? 0 : climbTo;
                heading = (heading + stick(rudder) * 90 * dt + 360) % 360;
                double fwd = stick(elevator) * 8 * dt, right = stick(aileron) * 8 * dt;
                double h = Math.toRadians(heading);
                move(fwd * Math.cos(h) - right * Math.sin(h), fwd * Math.sin(h) + right * Math.cos(h));
                break;
            case 3:
                altitude = Math.max(altitude, Math.min(returnAlt, altitude + 3 * dt));
                moveToward(homeLat, homeLon, 8 * dt);
                if (distance() < 1) mode = 11;
                break;
            case 4:
                if (!Double.isNaN(phoneLat)) moveToward(phoneLat, phoneLon, 6 * dt);
                break;
            case 5:
                circleAngle += 5 * dt / Math.max(1, radius);
                double r = radius;
                double tLat = circleLat + r * Math.cos(circleAngle) / METERS_PER_DEGREE;
                double tLon = circleLon + r * Math.sin(circleAngle) / (METERS_PER_DEGREE * Math.cos(Math.toRadians(lat)));
                lat = tLat;
                lon = tLon;
                break;
            case 6:
                if (cruiseIndex >= waypoints.size()) {
                    mode = 2;
                    break;
                }
                double[] wp = waypoints.get(cruiseIndex);
                moveToward(wp[0], wp[1], 6 * dt);
                if (Math.abs(wp[0] - lat) < 1e-6 && Math.abs(wp[1] - lon) < 1e-6) cruiseIndex++;
                break;
            case 11:
                altitude -= 1.5 * dt;
                break;
            default:
        }
        if (altitude <= 0 && (mode == 11 || ((mode == 1 || mode == 2) && climbTo == 0 && stick(throttle) < 0))) {
            mode = gpsOn ? 13 : 0;
        }
        altitude = Math.max(0, altitude);
        if (fenceAlt > 0) altitude = Math.min(altitude, fenceAlt);
        if (fenceDist > 0 && distance() > fenceDist) {
            double k = fenceDist / distance();
            lat = homeLat + (lat - homeLat) * k;
            lon = homeLon + (lon - homeLon) * k;
        }
        double dy = (lat - beforeLat) * METERS_PER_DEGREE;
        double dx = (lon - beforeLon) * METERS_PER_DEGREE * Math.cos(Math.toRadians(lat));
        speed = dt > 0 ? Math.hypot(dx, dy) / dt : 0;
        drained += flying() ? dt : 0;
        if (drained > 30 && voltage > 60) {
            voltage--;
            drained = 0;
        }
    }

    /** The 31-byte flight-controller status frame (0x01). */
    private synchronized byte[] statusFrame() {
        byte[] f = frame(0x01, 31);
        putInt(f, 4, (int) Math.round(lon * 1e7));
        putInt(f, 8, (int) Math.round(lat * 1e7));
        putShort(f, 12, (int) Math.round(altitude));
        putShort(f, 14, (int) Math.round(distance()));
        f[16] = (byte) returnAlt;
        f[17] = (byte) fenceAlt;
        putShort(f, 18, fenceDist);
        f[20] = (byte) radius;
        f[21] = (byte) mode;
        f[22] = (byte) voltage;
        f[23] = (byte) (satellites | (gpsOn ? 1 << 5 : 0));
        f[24] = (byte) ((headless ? 1 : 0) | 4 | (fenceAlt > 0 || fenceDist > 0 ? 0x10 : 0) | (voltage < 70 ? 0x20 : 0));
        f[25] = (byte) 0x44;
        f[26] = (byte) Math.min(255, Math.round(speed * 10));
        putShort(f, 28, (int) Math.round(heading));
        return f;
    }

    private static void putShort(byte[] f, int at, int v) {
        f[at] = (byte) v;
        f[at + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] f, int at, int v) {
        putShort(f, at, v);
        putShort(f, at + 2, v >> 16);
    }
}
