/*
 * STAND-IN for the service-lookup library's unchecked exception
 * services.core.runtime.lookup.exception.ServiceNotFoundException (the library is not served by the
 * registries here): no implementation of the asked service is registered.
 */
package services.core.runtime.lookup.exception;

public class ServiceNotFoundException extends RuntimeException {
    public ServiceNotFoundException(String message) {
        super(message);
    }
}
