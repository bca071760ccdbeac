/*
 * Holds a request until clear() is called. If this object is finalized while still holding one,
 * the global error listener, when set, receives a RequestError built from the request's
 * identifier.
 */
package unnamed;

public class ResourceCleaner {
  private Request2<?> resource;

  public ResourceCleaner(Request2<?> resource) {
    this.resource = resource;
  }

  public void clear() {
    this.resource = null;
  }

  @Override
  public void finalize() throws Throwable {
    try {
      // Still holding the request when collected: report it as failed.
      if (resource != null) {
        Request2.Listener l = Request2.getErrorListener();
        if (l != null) {
          l.onError(resource, new RequestError(resource.getIdentifier()));
        }
      }
    } finally {
      super.finalize();
    }
  }
}
