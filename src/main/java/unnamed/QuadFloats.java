/*
 * Read-only access to four float values through separate getters.
 */
package unnamed;

public interface QuadFloats {

    float getFirst();

    float getSecond();

    float getThird();

    float getFourth();
}
