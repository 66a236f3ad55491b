/*
 * These tests drive ChatManageUnity3dExtension the way Unity does, against VoiceServer, and check
 * the JSON callbacks in UnityPlayer.messages, formatted as "Voice.method(json)". A second client,
 * Peer, uses the project's TLV encoding over its own UDP socket to the server at Servers.port(),
 * so the tests can join, send and leave the room from the other side. Callbacks arrive from other
 * threads, so messages() copies the list under its lock and waitFor polls that copy with a
 * 5-second limit. The microphone source is replaced so recording runs without hardware.
 */
package com.quadatra.udprealtime.u3d.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.quadatra.voice.lib.tlv.MessageCode;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomReq;
import com.quadatra.voice.lib.tlv.protocol.LoginRoomResp;
import com.quadatra.voice.lib.tlv.protocol.LogoutRoomReq;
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

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Servers;
import standin.VoiceServer;

/** Voice chat as Unity drives it, against the voice server stand-in, reading what comes back to Unity. */
@RunWith(RobolectricTestRunner.class)
public class ChatManageUnity3dExtensionTest {
    /**
     * The callback any call gets while the SDK is not initialised.
     */
    private static final String NOT_INIT = "Voice.onSDKInitDidFinish({\"result\":-1,\"msg\":\"not init\"})";
    /**
     * The single shared instance, which tearDown releases so the next test starts uninitialised.
     */
    private final ChatManageUnity3dExtension chat = ChatManageUnity3dExtension.Instance();

    @Before
    public void setUp() {
        VoiceServer.start();
        UnityPlayer.messages.clear();
        UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
        // the mic gives silence at the pace of 16 kHz, as a real one would
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                try {
                    // At 16 samples per millisecond, a read of 1600 samples sleeps 100 ms.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see that it
                    // was asked to stop.
                    Thread.currentThread().interrupt();
                }
                // Reports the whole request as read, leaving the buffer as silence.
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        chat.Release();
    }

    @Test
    public void twoClientsJoinTalkUseTheMicAndLeaveTheRoom() throws Exception {
        // "Voice" is the Unity object that receives the callbacks, which is why every expected
        // message starts with "Voice.".
        chat.ChatSDKInit(1, "app", 0, "Voice");
        await("onSDKInitDidFinish({\"result\":0,\"msg\":\" \"})");
        chat.ChatSDKLogin("u1", "room");
        await("onLoginResp({\"result\":0,\"msg\":\"ok\"})");

        Peer peer = new Peer();
        LoginRoomReq login = new LoginRoomReq();
        login.setAppId("app");
        login.setRoomId("room");
        login.setUserId("u2");
        peer.send(login, MessageCode.MSGCODE_LOGINROOMREQ);
        // receive skips other packets until the login answer arrives, and only then is u1 expected
        // to get onLoginNotify.
        peer.receive(LoginRoomResp.class);
        await("onLoginNotify({\"appId\":\"app\",\"roomId\":\"room\",\"userId\":\"u2\"})");

        // text, voice URL, both: the others get each as sent, the sender an answer for each
        for (int type = 1; type <= 3; type++) {
            chat.sendMessage("hello", "http://v/1.amr", type, "x");
            SendMessageReq got = peer.receive(SendMessageReq.class);
            assertEquals("u1 " + type + " " + (type == 2 ? "" : "hello") + " " + (type == 1 ? "" : "http://v/1.amr") + " x",
                    got.getUserId() + " " + got.getMsgType() + " " + got.getTextMsg() + " " + got.getVoiceUrl() + " " + got.getExt2());
        }
        String answer = "Voice.onSendTextMessageResp({\"result\":0,\"msg\":\" \",\"expand\":\"";
        // The answers are counted by prefix, so their order and their expand values don't matter.
        waitFor(() -> messages().stream().filter(m -> m.startsWith(answer)).count() == 3);

        SendMessageReq text = new SendMessageReq();
        text.setAppId("app");
        text.setRoomId("room");
        text.setUserId("u2");
        text.setMsgType((byte) 3);
        text.setTextMsg("hi");
        text.setVoiceUrl("http://v/2.amr");
        text.setExt2("e");
        peer.send(text, MessageCode.MSGCODE_SENDMESSAGEREQ);
        // msgBody and ext1 were not set by the peer, so they reach Unity as empty strings.
        await("onTextMessageNotify({\"appId\":\"app\",\"roomId\":\"room\",\"userId\":\"u2\",\"msgType\":3,\"msgBody\":\"\","
                + "\"textMsg\":\"hi\",\"voiceUrl\":\"http://v/2.amr\",\"ext1\":\"\",\"ext2\":\"e\"})");

        chat.ChatMic(true);
        await("onChatMicResp({\"result\":0,\"msg\":\"ok\",\"onoff\":1})");

        LogoutRoomReq logout = new LogoutRoomReq();
        logout.setAppId("app");
        logout.setRoomId("room");
        logout.setUserId("u2");
        peer.send(logout, MessageCode.MSGCODE_LOGOUTROOMREQ);
        await("onLogoutNotify({\"appId\":\"app\",\"roomId\":\"room\",\"userId\":\"u2\"})");
        login.setUserId("u\"3"); // a quote in what the server sends reaches Unity escaped
        peer.send(login, MessageCode.MSGCODE_LOGINROOMREQ);
        await("onLoginNotify({\"appId\":\"app\",\"roomId\":\"room\",\"userId\":\"u\\\"3\"})");
        chat.logout();
        await("onLogoutResp({\"result\":0,\"msg\":\"ok\"})");

        // out of the room the server refuses the message
        chat.sendMessage("late", "", 1, "");
        // After logout the server refuses the message, and the answer carries result -1.
        waitFor(() -> messages().stream().anyMatch(m -> m.startsWith(
                "Voice.onSendTextMessageResp({\"result\":-1,\"msg\":\"send message fail\"")));
    }

    @Test
    public void callsBeforeInitAndAfterReleaseAnswerNotInit() throws Exception {
        // an empty appId is refused, so the SDK stays uninitialised
        assertThrows(NullPointerException.class, () -> chat.ChatSDKInit(1, "", 0, "Voice"));
        chat.ChatSDKLogin("u1", "room"); // the login and the volume callback
        assertEquals(Arrays.asList(NOT_INIT, NOT_INIT), messages());

        chat.ChatSDKInit(1, "app", 0, "Voice");
        await("onSDKInitDidFinish({\"result\":0,\"msg\":\" \"})");
        // Release returns the SDK to uninitialised, so each of the three calls below answers with
        // NOT_INIT.
        chat.Release();
        UnityPlayer.messages.clear();
        chat.ChatMic(true);
        chat.sendMessage("hi", "", 1, "");
        chat.logout();
        assertEquals(Arrays.asList(NOT_INIT, NOT_INIT, NOT_INIT), messages());
    }

    private static List<String> messages() {
        // The list is copied while its lock is held, so the callers can iterate and compare it
        // while callback threads keep adding.
        synchronized (UnityPlayer.messages) {
            return new ArrayList<>(UnityPlayer.messages);
        }
    }

    private static void await(String message) throws InterruptedException {
        // The message must match in full, including the "Voice." prefix.
        waitFor(() -> messages().contains("Voice." + message));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                // On timeout the failure lists every message Unity got, to show what did arrive.
                fail("Unity got " + messages());
            }
        }
    }

    /** The second client in the room: the project's TLV classes over its own UDP socket. */
    private static class Peer {
        /**
         * Bound to a free local port, which is the address the server answers.
         */
        private final DatagramSocket socket = new DatagramSocket();

        Peer() throws IOException {
            socket.connect(new InetSocketAddress("127.0.0.1", Servers.port()));
            // With the timeout set, receive throws after 5 s instead of blocking the test forever.
            socket.setSoTimeout(5000);
        }

        void send(TlvSignal signal, int msgCode) throws IOException {
            // The header for the message code is set before encoding, so it becomes part of the
            // sent bytes.
            signal.setHeader(TlvManager.getInstance().buildHeader(msgCode));
            byte[] data = TlvManager.getInstance().encodeData(signal);
            socket.send(new DatagramPacket(data, data.length));
        }

        <T> T receive(Class<T> type) throws IOException {
            // The buffer holds the largest possible UDP datagram. The loop ends only by returning
            // a match or by the socket timeout.
            byte[] buf = new byte[65536];
            while (true) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                // The copy is trimmed to the received length, so decode sees only this packet's
                // bytes. Packets of other types are dropped.
                TlvSignal signal = TlvManager.getInstance().decode(Arrays.copyOf(buf, packet.getLength()));
                if (type.isInstance(signal)) {
                    return type.cast(signal);
                }
            }
        }
    }
}
