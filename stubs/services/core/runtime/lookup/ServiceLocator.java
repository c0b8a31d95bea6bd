/*
 * STAND-IN for the service-lookup library's services.core.runtime.lookup.ServiceLocator (not served
 * by the registries here). get(Class) answers the one shared instance of the implementation
 * registered for that interface, found with the platform's java.util.ServiceLoader
 * (META-INF/services/<interface name>), and throws ServiceNotFoundException when none is registered.
 */
package services.core.runtime.lookup;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import services.core.runtime.lookup.exception.ServiceNotFoundException;

public class ServiceLocator {
    private static final Map<Class<?>, Object> sServices = new HashMap<>();

    public static synchronized <T> T get(Class<T> service) {
        Object found = sServices.get(service);
        if (found == null) {
            Iterator<T> it = ServiceLoader.load(service, service.getClassLoader()).iterator();
            if (!it.hasNext()) {
                throw new ServiceNotFoundException("no implementation registered for " + service.getName());
            }
            found = it.next();
            sServices.put(service, found);
        }
        return service.cast(found);
    }
}
