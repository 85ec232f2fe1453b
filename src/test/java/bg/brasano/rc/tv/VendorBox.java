package bg.brasano.rc.tv;

import android.os.Binder;
import android.os.Parcel;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import tv.player.display.service.DisplayInfo;
import tv.player.display.service.IDisplayManager;
import usbdebug.CodecInfo;
import usbdebug.UsbModeSwitcher;

/** The vendor's box for tests: its maker, its HiDisplay service and its /proc files. */
public final class VendorBox {
    private VendorBox() {}

    /** The driver files the box's kernel prints (path to text); UsbModeSwitcher.readFile reads them here. */
    @Implements(UsbModeSwitcher.class)
    public static class Files {
        public static final Map<String, String> text = new HashMap<>();

        @Implementation
        public static String readFile(String path) throws FileNotFoundException {
            if (!text.containsKey(path)) throw new FileNotFoundException(path);
            return text.get(path);
        }
    }

    /** Makes this a Selnelor box whose HiDisplay service answers with the sink (if any), display mode 7 and,
     *  for its other numbers, the number of the call. */
    public static void start(DisplayInfo sink) {
        ShadowBuild.setManufacturer("Selnelor");
        ReflectionHelpers.setStaticField(CodecInfo.class, "hdmiHelper", null);
        ReflectionHelpers.setStaticField(TvActivity.class, "hdmiMonitor", null);
        Binder hiDisplay = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                reply.writeNoException();
                if (code == 25) {
                    reply.writeInt(sink == null ? 0 : 1);
                    if (sink != null) sink.writeToParcel(reply, 0);
                } else {
                    reply.writeInt(code == 6 ? 7 : code);
                }
                return true;
            }
        };
        // registered as ServiceManager hands it out: the service's own binder, reached through IDisplayManager's proxy
        ShadowServiceManager.addBinderService("HiDisplay", IDisplayManager.class, () -> hiDisplay);
        Map<String, Object> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        ReflectionHelpers.setField(services.get("HiDisplay"), "cachedBinder", hiDisplay);
    }

    public static DisplayInfo sink() {
        DisplayInfo sink = new DisplayInfo();
        sink.manufacturerName = "SNY";
        sink.sinkName = "KD-55X ";
        sink.productCode = 1234;
        sink.serialNumber = 5678;
        sink.year = 2019;
        sink.width = 121;
        sink.height = 68;
        return sink;
    }
}
