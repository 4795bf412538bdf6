/*
 * Returns one of two singleton bindings chosen by the kind fixed at construction: 0 gives
 * PrimaryBinding.INSTANCE, and any other value gives SecondaryBinding.INSTANCE.
 */
package app.provider;

import app.inject.BindingFactory;

public final class SwitchProvider implements BindingFactory {
    public final int kind;

    public SwitchProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                return PrimaryBinding.INSTANCE;
            default:
                return SecondaryBinding.INSTANCE;
        }
    }
}
