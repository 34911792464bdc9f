package playcore;

/**
 * Wraps a provider so that it gives out one value, made on the first call.
 */
public final class Providers implements ValueProvider {
    public final ValueProvider source;
    public Object value;

    public Providers(ValueProvider source) {
        this.source = source;
    }

    public static ValueProvider wrap(ValueProvider source) {
        return new Providers(source);
    }

    /**
     * Synchronized so concurrent callers share one value; a null result is not kept, so the source
     * is asked again.
     */
    @Override
    public final synchronized Object get() {
        if (this.value == null) {
            this.value = this.source.get();
        }
        return this.value;
    }
}
