package com.quadatra.udprealtime.u3d.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.media.AudioRecord;

import com.norletix.audio.codec.CodecManager;
import com.quadatra.voice.lib.tlv.MessageCode;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.SendMessageReq;
import com.renvatec.tlv.TlvManager;
import com.renvatec.tlv.signal.TlvSignal;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Servers;
import standin.SpeechRecognitionServer;
import standin.VoiceFileServer;
import standin.VoiceServer;

/** Realtime audio and voice messages as Unity drives them: the mic and the speaker are Robolectric's shadows. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAudioTest {
    /**
     * Sample rate that paces the fake mic. It is a double, so size * 1000 / RATE keeps fractions
     * before the cast: 320 samples give 20.0 ms.
     */
    private static final double RATE = 16000;
    private final ChatManageUnity3dExtension chat = ChatManageUnity3dExtension.Instance();
    /** Samples written to the AudioTrack, and the loudest of them. */
    private final AtomicInteger played = new AtomicInteger();
    /**
     * Largest absolute sample heard so far. A tone of amplitude 8000 that survives encoding and
     * decoding should push it above 7000.
     */
    private final AtomicInteger peak = new AtomicInteger();
    /**
     * The written bytes are 16-bit little-endian PCM, so each byte pair is one sample and
     * data.length / 2 samples are counted.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        played.addAndGet(data.length / 2);
        for (int i = 0; i < data.length; i += 2) {
            // The low byte is masked so it is not sign-extended, and the high byte is shifted so
            // it keeps the sign. For example, bytes 0x40, 0x1F give 0x1F40 = 8000, and the short
            // cast restores negative values before abs.
            peak.accumulateAndGet(Math.abs((short) ((data[i] & 0xFF) | (data[i + 1] << 8))), Math::max);
        }
    };

    @Before
    public void setUp() throws Exception {
        VoiceServer.start();
        VoiceFileServer.start();
        SpeechRecognitionServer.start();
        VoiceFileServer.files.clear();
        UnityPlayer.messages.clear();
        // The SDK reaches the activity through UnityPlayer.currentActivity, so it must be set
        // before init.
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // each recording hears, at the pace of 16 kHz: 0.2 s of tone, 0.2 s of silence, 0.2 s of tone, then silence
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> mics = new ConcurrentHashMap<>();
        // Keyed by the AudioRecord, so each new recording starts its own source at sample 0.
        // Repeated reads of one record continue from where the last read stopped.
        ShadowAudioRecord.setSourceProvider(record -> mics.computeIfAbsent(record, r -> new ShadowAudioRecord.AudioRecordSource() {
            int at;

            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                // Blocks as long as the samples would take to arrive live, e.g. 320 samples sleep
                // 20 ms, so recording durations follow wall time.
                sleep((long) (size * 1000 / RATE));
                for (int i = 0; i < size; i++, at++) {
                    // && binds tighter than ||, so the tone plays on [0, 3200) and [6400, 9600):
                    // two stretches of 3200 samples, 0.2 s each at 16 kHz.
                    audio[offset + i] = at < 3200 || at >= 6400 && at < 9600 ? tone(at) : 0;
                }
                return size;
            }
        }));
        ShadowAudioTrack.addAudioDataListener(speaker);
        chat.ChatSDKInit(1, "app", 0, "Voice");
        // await adds the "Voice." prefix, the object name passed to ChatSDKInit.
        await("onSDKInitDidFinish({\"result\":0,\"msg\":\" \"})");
    }

    @After
    public void tearDown() {
        chat.Release();
    }

    /**
     * Sine of amplitude 8000 advancing 0.2 rad per sample: one period is about 31.4 samples,
     * roughly 509 Hz at 16 kHz.
     */
    private static short tone(int at) {
        return (short) (8000 * Math.sin(at * 0.2));
    }

    @Test
    public void micAudioGoesToTheRoomAndTheOthersAreHeardWithTheirVolume() throws Exception {
        chat.ChatSDKLogin("u1", "room");
        await("onLoginResp({\"result\":0,\"msg\":\"ok\"})");
        // Created after the SDK's login, so the peer joins the room the SDK is already in.
        Peer peer = new Peer("u2");
        // echo cancel takes frames of other lengths too, such as 10 ms at 8 kHz
        assertEquals(80, CodecManager.getInstance().echoCancellation(new short[80]).length);
        CodecManager.getInstance().setRenderData(new short[80]);

        // Turning the mic on starts the stream of voice frames that the peer reads next.
        chat.ChatMic(true);
        await("onChatMicResp({\"result\":0,\"msg\":\"ok\",\"onoff\":1})");
        // Two consecutive frames from the room; receiveVoice skips any non-voice notices in
        // between.
        SendMessageReq first = peer.receiveVoice();
        SendMessageReq second = peer.receiveVoice();
        // AMR (the default format) at 12.2 kbit/s: ToC byte and 31 bytes for 160 samples; level of the tone in dB
        assertEquals("u1 16000 1 32 60 75", first.getUserId() + " " + first.getSampleRate() + " " + first.getVoiceEncodeType()
                + " " + first.getMsgBody().length + " " + first.getMsgBody()[0] + " " + first.getAvgPower());
        // Timestamps advance by the frame's sample count: 160 samples, which is 10 ms at 16 kHz.
        assertEquals(160, second.getTimestemp() - first.getTimestemp());
        chat.ChatMic(false);
        await("onChatMicResp({\"result\":0,\"msg\":\"ok\",\"onoff\":0})");
        // Waits for frames already in flight, drains them, then expects a full one-second timeout
        // with no new frame.
        sleep(200);
        peer.drain();
        assertEquals(null, peer.receiveVoice());

        // the other's speech is decoded and played, and its volume reaches Unity
        String volume = "Voice.onTextMessageNotify({\"appId\":\"app\",\"roomId\":\"room\",\"userId\":\"u2\",\"msgType\":0,"
                + "\"msgBody\":\"\",\"textMsg\":\"\",\"voiceUrl\":\"\",\"ext1\":\"\",\"ext2\":\"\",\"avgPower\":\"7.5\"})";
        // 50 frames of 160 samples is 8000 samples sent. At least half must be played, and Unity
        // must get the peer's volume notice; the peer sends 75 and the notice reads 7.5.
        peer.speak(50);
        waitFor(() -> played.get() >= 4000 && messages().contains(volume));
        // The decoded tone stays close to its 8000 amplitude.
        assertTrue(peak.get() > 7000);

        // paused, nothing is played; resumed, everyone; one user can be left out and taken back
        chat.setPausePlayRealAudio(true);
        assertNothingPlayedOf(peer);
        chat.setPausePlayRealAudio(false);
        // After resuming, stopPull alone mutes u2; startPull brings u2 back, and 4000 more samples
        // must arrive.
        chat.stopPull("u2");
        assertNothingPlayedOf(peer);
        chat.startPull("u2");
        int before = played.get();
        peer.speak(50);
        waitFor(() -> played.get() >= before + 4000);
    }

    /**
     * The 500 ms sleep lets earlier audio finish before the baseline is read. Messages are then
     * cleared, the peer speaks for about 0.5 s, and 800 ms later the sample count and the message
     * list must both be unchanged.
     */
    private void assertNothingPlayedOf(Peer peer) throws Exception {
        sleep(500);
        int before = played.get();
        UnityPlayer.messages.clear();
        peer.speak(50);
        sleep(800);
        assertEquals(before, played.get());
        assertEquals(new ArrayList<>(), messages());
    }

    @Test
    public void aVoiceMessageIsRecordedUploadedAndRecognised() throws Exception {
        chat.startRecord(2); // Unity's mode 2: record, upload and recognise
        assertTrue(chat.isRecording());
        // A second start while recording is refused with result 1 and "is recording"; the first
        // recording goes on.
        chat.startRecord(1);
        await("onRecordCompleteNotify({\"result\":1,\"msg\":\"is recording\",\"filePath\":\"\"})");
        // With the pacing of the fake mic, one second covers both 0.2 s stretches of tone and the
        // silence between them.
        sleep(1000);
        chat.stopRecord();
        // awaitStart returns the whole completion notice, so its path and duration can be parsed.
        String done = awaitStart("Voice.onRecordCompleteNotify({\"result\":0");
        assertFalse(chat.isRecording());

        // an AMR-WB file: a 41-byte frame (mode 4) each 20 ms, as long as the duration says; the server keeps the same
        Matcher m = Pattern.compile("\"filePath\":\"([^\"]+)\",\"voiceDuration\":(\\d+)}").matcher(done);
        assertTrue(done, m.find());
        byte[] file = Files.readAllBytes(Paths.get(m.group(1)));
        // The file starts with the 9-byte AMR-WB magic header.
        assertEquals("#!AMR-WB\n", new String(file, 0, 9));
        // Duration equals whole 41-byte frames times 20 ms. For example, 9 + 50 × 41 = 2059 bytes
        // gives 50 frames, which is 1000 ms; integer division drops any partial frame.
        assertEquals(Integer.parseInt(m.group(2)), (file.length - 9) / 41 * 20);
        String url = "http://127.0.0.1:" + Servers.port() + "/voice/file/" + Paths.get(m.group(1)).getFileName();
        await("onUploadVoiceResp({\"result\":0,\"msg\":\" \",\"voiceUrl\":\"" + url + "\"})");
        // The server keeps byte for byte what was recorded.
        assertArrayEquals(file, VoiceFileServer.files.get(Paths.get(m.group(1)).getFileName().toString()));
        // the recogniser heard the two stretches of tone
        await("onRecognizeResp({\"result\":0,\"msg\":\" \",\"text\":\"2 voiced, 400 ms\",\"voiceUrl\":\"" + url + "\"})");

        // Unity's mode 3 records only: no URL, no text
        UnityPlayer.messages.clear();
        // Messages were cleared, so these awaits see only mode 3's notices. The file map still
        // holds one entry: nothing new was uploaded.
        chat.startRecord(3);
        sleep(300);
        chat.stopRecord();
        await("onUploadVoiceResp({\"result\":0,\"msg\":\" \",\"voiceUrl\":\"\"})");
        await("onRecognizeResp({\"result\":0,\"msg\":\" \",\"text\":\"\",\"voiceUrl\":\"\"})");
        assertEquals(1, VoiceFileServer.files.size());
    }

    @Test
    public void voiceMessagesArePlayedFromAFileOrAUrl() throws Exception {
        chat.startRecord(1); // record and upload
        sleep(700);
        chat.stopRecord();
        Matcher m = Pattern.compile("\"filePath\":\"([^\"]+)\",\"voiceDuration\":(\\d+)}")
                .matcher(awaitStart("Voice.onRecordCompleteNotify({\"result\":0"));
        assertTrue(m.find());
        // Duration in ms times 16 samples per ms at 16 kHz is the number of samples the file
        // should play back to. For example, 700 ms gives 11200.
        int samples = Integer.parseInt(m.group(2)) * 16;
        // Mode 1 uploads, so the upload notice carries the URL used for playback below.
        Matcher url = Pattern.compile("\"voiceUrl\":\"([^\"]+)\"").matcher(awaitStart("Voice.onUploadVoiceResp("));
        assertTrue(url.find());
        // Prefix shared by every playback completion, whether it succeeded or failed.
        String complete = "Voice.onPlayAudioCompleteNotify({\"result\":0,\"msg\":\" \",\"playSequenceId\":";

        UnityPlayer.messages.clear();
        chat.startPlayVoice(m.group(1));
        // isPlaying is already true right after the call returns, and false once the completion
        // notice has arrived.
        assertTrue(chat.isPlaying());
        awaitStart(complete);
        assertFalse(chat.isPlaying());
        // Recording plays nothing in this test, so the count starts at 0 and must equal exactly
        // one file's samples.
        assertEquals(samples, played.get());
        assertTrue(peak.get() > 7000);

        UnityPlayer.messages.clear();
        chat.startPlayVoiceByUrl(url.group(1));
        awaitStart(complete);
        // Playing by URL downloads the same file, so it adds exactly one file's samples again.
        assertEquals(2 * samples, played.get());

        // errors end in the same notice, with what went wrong
        UnityPlayer.messages.clear();
        // Failures still report result 0; the cause is in msg. The sample count must not move.
        chat.startPlayVoice("/no/such.amr");
        awaitStart("Voice.onPlayAudioCompleteNotify({\"result\":0,\"msg\":\"can not read /no/such.amr\"");
        UnityPlayer.messages.clear();
        chat.startPlayVoiceByUrl(url.group(1) + "x");
        awaitStart("Voice.onPlayAudioCompleteNotify({\"result\":0,\"msg\":\"download fail " + url.group(1) + "x\"");
        chat.stopPlayVoice();
        assertEquals(2 * samples, played.get());

        // started again while it plays (the speaker takes a frame at a time): the first stops, the second plays whole
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> sleep(40));
        UnityPlayer.messages.clear();
        chat.startPlayVoice(m.group(1));
        // Waits until the first playback has begun writing, then restarts it.
        waitFor(() -> played.get() > 2 * samples);
        chat.startPlayVoice(m.group(1));
        waitFor(() -> messages().stream().filter(x -> x.startsWith(complete)).count() == 2);
        // The first playback is partial and the second is whole, so the total passes 3 × samples;
        // the count is shown if it does not.
        assertTrue(played.get() + "", played.get() > 3 * samples);
    }

    /**
     * Turns InterruptedException into an unchecked exception, so lambdas such as the mic source
     * and the speaker listeners can call it.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * UnityPlayer.messages is appended from SDK threads. It is copied while holding its own lock
     * so callers can iterate the copy freely.
     */
    private static List<String> messages() {
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    /**
     * Exact match on the whole message, prefixed with the "Voice." object name.
     */
    private static void await(String message) throws InterruptedException {
        waitFor(() -> messages().contains("Voice." + message));
    }

    /**
     * Returns the first matching message, which is the oldest one since the last clear.
     */
    private static String awaitStart(String start) throws InterruptedException {
        waitFor(() -> messages().stream().anyMatch(m -> m.startsWith(start)));
        return messages().stream().filter(m -> m.startsWith(start)).findFirst().get();
    }

    /**
     * Polls every 10 ms. After 5 s it fails with every Unity message, to show what did arrive.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("Unity got " + messages());
            }
        }
    }

    /** The other client in the room: the project's TLV classes over its own UDP socket; it speaks AMR as the SDK does. */
    private static class Peer {
        /**
         * Unbound datagram socket on an ephemeral local port.
         */
        private final DatagramSocket socket = new DatagramSocket();
        private final String userId;
        /**
         * Timestamp and tone position carry over between speak calls, so the timestamps keep
         * rising and the tone stays continuous.
         */
        private long timestamp = 1000;
        private int at;

        Peer(String userId) throws IOException {
            this.userId = userId;
            socket.connect(new InetSocketAddress("127.0.0.1", Servers.port()));
            // Any receive waits at most one second, then throws SocketTimeoutException.
            socket.setSoTimeout(1000);
            LoginRoomReq login = new LoginRoomReq();
            login.setAppId("app");
            login.setRoomId("room");
            login.setUserId(userId);
            send(login, MessageCode.MSGCODE_LOGINROOMREQ);
            // Room notices that come before the login answer are discarded. If no answer comes,
            // the timeout exception leaves the constructor.
            while (!(receive() instanceof LoginRoomResp)) {
                // notices before the answer
            }
            // Opens an encoder keyed by this user id, which encode uses below.
            CodecManager.getInstance().openEncodeHandler(userId);
        }

        /** Frames of tone, 10 ms apart, at level 75 dB. */
        void speak(int frames) throws IOException {
            short[] pcm = new short[160];
            // Output buffer for one encoded frame. encode returns the byte count, and copyOf trims
            // the buffer to it.
            byte[] amr = new byte[320];
            for (int n = 0; n < frames; n++) {
                for (int i = 0; i < pcm.length; i++) {
                    pcm[i] = tone(at++);
                }
                SendMessageReq req = new SendMessageReq();
                req.setAppId("app");
                req.setRoomId("room");
                req.setUserId(userId);
                req.setMsgType((byte) 0);
                req.setMsgBody(Arrays.copyOf(amr, CodecManager.getInstance().encode(userId, pcm, amr)));
                req.setSampleRate(16000);
                req.setVoiceEncodeType((byte) 1);
                // Pre-increment, so the first frame carries 1160 and each next frame 160 more.
                req.setTimestemp(timestamp += 160);
                req.setAvgPower(75L);
                send(req, MessageCode.MSGCODE_SENDMESSAGEREQ);
                // Paces frames 10 ms apart, about live speed for 160 samples at 16 kHz.
                sleep(10);
            }
        }

        void send(TlvSignal signal, int msgCode) throws IOException {
            // The header for this message code must be set before encoding.
            signal.setHeader(TlvManager.getInstance().buildHeader(msgCode));
            byte[] data = TlvManager.getInstance().encodeData(signal);
            socket.send(new DatagramPacket(data, data.length));
        }

        TlvSignal receive() throws IOException {
            // Large enough for any UDP datagram.
            byte[] buf = new byte[65536];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            socket.receive(packet);
            // Only the received length is passed on, so the decoder sees exactly the packet's
            // bytes.
            return TlvManager.getInstance().decode(Arrays.copyOf(buf, packet.getLength()));
        }

        /** The next voice frame from the room, or null when none comes within a second. */
        SendMessageReq receiveVoice() throws IOException {
            try {
                while (true) {
                    TlvSignal signal = receive();
                    // msgType 0 marks a voice frame; other signals are skipped.
                    if (signal instanceof SendMessageReq && ((SendMessageReq) signal).getMsgType() == 0) {
                        return (SendMessageReq) signal;
                    }
                }
            } catch (SocketTimeoutException e) {
                return null;
            }
        }

        void drain() throws IOException {
            // A short timeout ends the drain 50 ms after the last queued frame; the one-second
            // timeout is restored after.
            socket.setSoTimeout(50);
            while (receiveVoice() != null) {
                // frames sent before the mic went off
            }
            socket.setSoTimeout(1000);
        }
    }
}
