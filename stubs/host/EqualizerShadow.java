package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

/**
 * Stand-in for a device's equalizer level range: Robolectric's Equalizer reports 0..0, and the
 * equalizer bars divide by the range. A phone commonly gives -15 dB to +15 dB. Its bands also
 * start flat: Robolectric answers an unset band level with four bytes where a short fits.
 */
@Implements(Equalizer.class)
public class EqualizerShadow extends ShadowEqualizer {

    @Implementation
    protected short[] getBandLevelRange() {
        return new short[]{-1500, 1500};
    }

    @Override
    protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
        // Parameter 2 with a band number asks for that band's level.
        if (parameter.capacity() == 8 && parameter.duplicate().order(ByteOrder.nativeOrder()).getInt(0) == 2) {
            return Optional.of(ByteBuffer.wrap(new byte[2]));
        }
        return super.getDefaultParameter(parameter);
    }
}
