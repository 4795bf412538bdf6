package premiumui;

/** A screen whose upgrade and manage buttons follow the purchase state (the settings screen). */
public interface ButtonController {
    void updateButtonVisibility();
}
