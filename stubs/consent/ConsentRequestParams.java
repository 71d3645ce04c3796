// Stand-in for a consent SDK's request parameters.
package consent;

public class ConsentRequestParams {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            return this;
        }

        public ConsentRequestParams build() {
            return new ConsentRequestParams();
        }
    }
}
