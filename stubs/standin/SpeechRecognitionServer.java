// Stand-in for the speech recognition service (the open/asr streaming API that common.baidu.Config names), which no
// package can do here. It reads the binary frames ElvUtil writes (type and length as big-endian ints, then the value:
// 0x10 parameters, 0x11 audio, 0x12 finish), checks the credentials the voice server handed out, and answers from the
// 16-bit PCM it received: a 0x50 result telling the voiced stretches it heard and their length, then 0x51 finish.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadatra.voice.lib.common.baidu.ElvUtil;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class SpeechRecognitionServer {
    private static final int FRAME = 320;      // 20 ms at 16000 Hz
    private static final int THRESHOLD = 300;  // mean absolute amplitude of a voiced frame

    public static void start() {
        Servers.handle("/open/asr", exchange -> {
            ByteBuffer in = ByteBuffer.wrap(Servers.body(exchange));
            JsonObject param = null;
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            boolean finished = false;
            while (in.remaining() >= 8) {
                int type = in.getInt();
                byte[] value = new byte[in.getInt()];
                in.get(value);
                if (type == ElvUtil.TYPE_UPLOAD_PARAM) {
                    param = JsonParser.parseString(new String(value, StandardCharsets.UTF_8)).getAsJsonObject();
                } else if (type == ElvUtil.TYPE_UPLOAD_DATA) {
                    pcm.write(value, 0, value.length);
                } else if (type == ElvUtil.TYPE_UPLOAD_FINISH) {
                    finished = true;
                }
            }
            if (param == null || !finished || param.get("appid").getAsInt() != VoiceFileServer.asrAppId
                    || !VoiceFileServer.asrKey.equals(param.get("apikey").getAsString())
                    || !VoiceFileServer.asrSecret.equals(param.get("secretkey").getAsString())) {
                Servers.send(exchange, 401, "text/plain", "bad request or credentials".getBytes(StandardCharsets.UTF_8));
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            frame(out, ElvUtil.TYPE_DOWNLOAD_RESULT, recognise(pcm.toByteArray()).getBytes(StandardCharsets.UTF_8));
            frame(out, ElvUtil.TYPE_DOWNLOAD_FINISH, new byte[0]);
            Servers.send(exchange, 200, "application/octet-stream", out.toByteArray());
        });
    }

    /** "N voiced, M ms": the voiced stretches of 20 ms frames and their total length. */
    static String recognise(byte[] pcm) {
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        int stretches = 0;
        int voicedFrames = 0;
        boolean voiced = false;
        while (samples.remaining() >= FRAME * 2) {
            long sum = 0;
            for (int i = 0; i < FRAME; i++) {
                sum += Math.abs(samples.getShort());
            }
            boolean frameVoiced = sum / FRAME > THRESHOLD;
            if (frameVoiced) {
                voicedFrames++;
                if (!voiced) {
                    stretches++;
                }
            }
            voiced = frameVoiced;
        }
        // A speech recognition service answers with the words heard; this gives only counts. For
        // example, four voiced 20 ms frames in two stretches give "2 voiced, 80 ms".
        return stretches + " voiced, " + voicedFrames * 20 + " ms";
    }

    private static void frame(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(ByteBuffer.allocate(8).putInt(type).putInt(value.length).array(), 0, 8);
        out.write(value, 0, value.length);
    }
}
