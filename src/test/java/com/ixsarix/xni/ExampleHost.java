/*
 * Builds the module the way React Native would and plays the JavaScript side. start wires a given
 * event emitter into a context and asks DateUIMPackage for the module. plain turns bridge maps and
 * arrays into JSON for printing. run replays a calls file line by line through reflection. The
 * unit tests share start, while run is the command-line host that prints every event and callback.
 */
package com.ixsarix.xni;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The example host: does React Native's part for MyIMNativeModule under Robolectric. It reads the
 * calls file named by -Dcalls, one JSON array per line (the method's name, then its arguments as
 * JavaScript passes them, without the callback), calls that @ReactMethod, and prints what each
 * callback gets and each event that the module emits.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** Joins the module as React Native does: a context with the event emitter, then the package. */
    static DateUIMNativeModule start(DeviceEventManagerModule.RCTDeviceEventEmitter emitter) {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The emitter is registered before the package builds the module, and get(0) takes the
        // package's only module.
        reactContext.putJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class, emitter);
        return (DateUIMNativeModule) new DateUIMPackage().createNativeModules(reactContext).get(0);
    }

    /** What JavaScript would see: maps and arrays as JSON. */
    static Object plain(Object value) {
        if (value instanceof WritableMap) return new JSONObject(((WritableMap) value).toHashMap());
        if (value instanceof WritableArray) return new JSONArray(((WritableArray) value).toArrayList());
        // Strings, numbers, booleans and null pass through unchanged.
        return value;
    }

    @Test
    public void run() throws Exception {
        DateUIMNativeModule module = start((name, data) -> System.out.println("event " + name + " " + plain(data)));
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty()) continue;
            JSONArray call = new JSONArray(line);
            String name = call.getString(0);
            // Every public method with this name and @ReactMethod is called, so overloads all run
            // on the same line; a name with no match prints nothing.
            for (Method method : module.getClass().getMethods()) {
                if (!method.getName().equals(name) || !method.isAnnotationPresent(ReactMethod.class)) continue;
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                int next = 1;
                for (int i = 0; i < types.length; i++) {
                    if (types[i] == Callback.class) {
                        args[i] = (Callback) got -> {
                            List<Object> shown = new ArrayList<>();
                            for (Object value : got) shown.add(plain(value));
                            System.out.println(name + " -> " + shown);
                        };
                    } else {
                        // JSON values fill the non-callback parameters left to right from index 1;
                        // int parameters go through getInt, and all others get the raw JSON value.
                        // For example, ["dateU_getC2CHistoryMessageList","peer",5] becomes
                        // ("peer", 5, printing callback); too few values make get throw.
                        args[i] = types[i] == int.class ? call.getInt(next++) : call.get(next++);
                    }
                }
                // The call is printed before it runs, so anything the callback or emitter prints
                // during the call comes after it.
                System.out.println("call " + line);
                method.invoke(module, args);
            }
        }
    }
}
