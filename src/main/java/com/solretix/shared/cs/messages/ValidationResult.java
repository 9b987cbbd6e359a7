package com.solretix.shared.cs.messages;

/**
 * Outcome of validating a message: valid until a check fails, with the name of the failing field.
 */
public class ValidationResult {

    private boolean valid = true;
    private String errorField;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setValid(boolean valid, String errorField) {
        this.valid = valid;
        this.errorField = errorField;
    }

    public void setErrorField(String errorField) {
        this.errorField = errorField;
    }

    public String getErrorField() {
        return errorField;
    }
}
