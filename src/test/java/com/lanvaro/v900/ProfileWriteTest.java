/*
 * Exercises the piecewise profile write without a service or a wheel. Before each test,
 * CommunityClient's command binder is swapped for an in-memory ICommand that records every packet,
 * and the client's own callback is taken to inject replies. Each test presses Apply, reads the
 * recorded packets in order and answers them through reply(). It then checks which pieces follow,
 * their layout, and that the data bytes reassemble into DeviceProfile.pack() followed by zero
 * padding.
 */
package com.lanvaro.v900;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lanvaro.v900.constant.BundleKeys;
import com.lanvaro.v900.host.Host;
import com.lanvaro.v900.service.CommunityClient;
import com.lanvaro.v900.ui.activity.ProfileActivity;
import com.lanvaro.v900.ui.activity.ProfileActivity2;
import com.lanvaro.v900.ui.bean.DeviceProfile;
import com.lanvaro.v900.ui.bean.DeviceState;
import com.lanvaro.v900.ui.bean.ProfileEntity;
import com.lanvaro.v900.utils.CRC16;
import com.lanvaro.v900.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ProfileActivity2 writes a profile in three pieces and sends the next only when the wheel echoes
 * the CRC16 of the piece just sent; each Apply starts again at the first piece.
 */
public class ProfileWriteTest extends AppTest {

    /**
     * Every packet given to write, in order. JUnit makes a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<byte[]> sent = new ArrayList<>();
    /**
     * The client's own callback, so injected replies take the same path as a real notification.
     */
    private ICallback wheel;

    /**
     * Builds a write acknowledgement: 0xD2, the piece's bytes 1 and 2, then the CRC low byte and
     * high byte. For example, 0xCB37 becomes 0x37, 0xCB. Idling afterwards lets the client act on
     * it before the next assertion.
     */
    private void reply(byte[] piece, int crc) throws Exception {
        wheel.onNotify(new byte[]{(byte) 0xD2, piece[1], piece[2], (byte) crc, (byte) (crc >> 8)});
        Host.idle();
    }

    /**
     * Lets the client take the wheel in mode 1 as connected, keeping what is written to it.
     */
    @Before
    public void wheelInMode1() {
        CommunityClient client = CommunityClient.getInstance();
        DeviceState state = new DeviceState();
        state.mode = 1;
        // A state in mode 1 makes the client treat a wheel as connected without pairing. The
        // strings must match the client's private field names.
        ReflectionHelpers.setField(client, "mState", state);
        // Only write matters here; bind, connect and read do nothing.
        ReflectionHelpers.setField(client, "mCommand", new ICommand.Stub() {
            @Override
            public void bind(ICallback callback) {
            }

            @Override
            public void connect(String address) {
            }

            @Override
            public void write(byte[] requestData) {
                sent.add(requestData);
            }

            @Override
            public void read() {
            }
        });
        wheel = ReflectionHelpers.getField(client, "mCallback");
    }

    @Test
    public void movesOnOnlyOnTheMatchingChecksum() throws Exception {
        DeviceProfile profile = new DeviceProfile();
        // A remapped key and a non-default angle give the packed profile bytes that differ from
        // the defaults.
        profile.getKeymap().put(17, 80);
        profile.setAngle(720);
        ProfileEntity bean = new ProfileEntity(3L, "测试", "", 1, 1, Tools.gson.toJson(profile), false);
        ProfileActivity2 editor = Robolectric.buildActivity(ProfileActivity2.class,
                new Intent(Host.app(), ProfileActivity2.class).putExtra(BundleKeys.PROFILE_BEAN, bean)).setup().get();

        editor.findViewById(R.id.tv_apply).performClick();
        assertEquals(1, sent.size());
        // A CRC with its lowest bit flipped must not advance the write, so still only one packet
        // has been sent.
        reply(sent.get(0), CRC16.CRC16_Check(sent.get(0), sent.get(0).length) ^ 1);
        assertEquals(1, sent.size());
        // Each piece is 20 bytes: 0x52, 1, the piece index, then 17 data bytes. The next piece is
        // sent only after the correct echo.
        for (int piece = 0; piece < 3; piece++) {
            byte[] packet = sent.get(piece);
            assertEquals(20, packet.length);
            assertArrayEquals(new byte[]{0x52, 1, (byte) piece}, Arrays.copyOf(packet, 3));
            reply(packet, CRC16.CRC16_Check(packet, packet.length));
        }

        // The third echo sends no fourth packet and closes the editor.
        assertEquals(3, sent.size());
        assertTrue(editor.isFinishing());
        // Three pieces carry 3 × 17 = 51 data bytes. The first 40 are the packed profile and the
        // last 11 are zeros.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] packet : sent) {
            data.write(packet, 3, 17);
        }
        assertArrayEquals(profile.pack(), Arrays.copyOf(data.toByteArray(), 40));
        assertArrayEquals(new byte[11], Arrays.copyOfRange(data.toByteArray(), 40, 51));
    }

    @Test
    public void theEarlierEditorStartsEachApplyAtPieceZero() throws Exception {
        // The earlier editor is built with no intent, so it writes whatever profile it starts
        // with.
        ProfileActivity editor = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        editor.findViewById(R.id.tv_apply).performClick();
        // Acknowledging piece 0 makes the editor send piece 1 as the second packet.
        reply(sent.get(0), CRC16.CRC16_Check(sent.get(0), sent.get(0).length));

        editor.findViewById(R.id.tv_apply).performClick();

        // The second Apply sends piece 0 again as the third packet instead of carrying on with
        // piece 2.
        assertEquals(3, sent.size());
        assertEquals(0, sent.get(2)[2]);
    }
}
