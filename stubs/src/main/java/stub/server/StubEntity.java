// Stand-in for the Paper server (stubs/): only what BELVELIX Clear, bStats and the tests call; not in the plug-in jar.
package stub.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

/**
 * Every spawned entity: a proxy of its EntityType's interface, so that instanceof means what it means on Paper.
 * Its state is a map: setX(value) stores X, getX(), isX() and hasX() read it; a missing org.bukkit part (a horse's
 * inventory) is made on first use.
 */
final class StubEntity implements InvocationHandler {

    private final Map<String, Object> properties = new HashMap<>();

    static Entity spawn(StubWorld world, Location location, EntityType type) {
        StubEntity handler = new StubEntity();
        handler.properties.put("UniqueId", UUID.randomUUID());
        handler.properties.put("Type", type);
        handler.properties.put("World", world);
        handler.properties.put("Location", location.clone());
        handler.properties.put("Name", type.name());
        return (Entity) create(type.getEntityClass(), handler);
    }

    private static Object create(Class<?> type, StubEntity handler) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        switch (name) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return properties.get("Type") + " " + properties.get("UniqueId");
            case "remove":
                ((StubWorld) properties.get("World")).removeEntity((Entity) proxy);
                properties.put("Dead", true);
                return null;
            case "getLocation":
                return ((Location) properties.get("Location")).clone();
            case "setBaby":
                properties.put("Adult", false);
                return null;
            default:
                break;
        }
        if (name.startsWith("set") && args != null && args.length == 1) {
            properties.put(name.substring(3), args[0]);
            return null;
        }
        String key = name.replaceFirst("^(get|is|has)", "");
        Class<?> type = method.getReturnType();
        Object value = properties.get(key);
        if (value == null && type.isInterface() && type.getName().startsWith("org.bukkit.")) {
            value = create(type, new StubEntity());
            properties.put(key, value);
        }
        if (value == null && type == boolean.class) {
            return key.equals("Adult");
        }
        if (value == null && type == int.class) {
            return 0;
        }
        return value;
    }
}
