/*
 * Builds a ProvidedViewModel from five providers, asking each one for its dependency at the moment
 * get() is called.
 */
package unnamed;

public final class ViewModelFactory implements Provider4 {
    public final p2d first;
    public final p2d second;
    public final p2d third;
    public final p2d fourth;
    public final p2d fifth;

    public ViewModelFactory(p2d first, p2d second, p2d third, p2d fourth, p2d fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    public static ViewModelFactory create(p2d first, p2d second, p2d third, p2d fourth, p2d fifth) {
        return new ViewModelFactory(first, second, third, fourth, fifth);
    }

    /**
     * Takes the five dependencies in constructor order; both PairedDependency arguments have the
     * same type, so their order is easy to swap by mistake.
     */
    public static ProvidedViewModel newInstance(PrimaryDependency primaryDependency, PairedDependency firstPairedDependency, PairedDependency secondPairedDependency, SecondaryDependency secondaryDependency, TrailingDependency trailingDependency) {
        return new ProvidedViewModel(primaryDependency, firstPairedDependency, secondPairedDependency, secondaryDependency, trailingDependency);
    }

    @Override
    public ProvidedViewModel get() {
        // Reads the providers in order first to fifth and casts each result; a provider that
        // returns the wrong type throws ClassCastException here. Each call creates a new view
        // model.
        return newInstance((PrimaryDependency) this.first.get(), (PairedDependency) this.second.get(), (PairedDependency) this.third.get(), (SecondaryDependency) this.fourth.get(), (TrailingDependency) this.fifth.get());
    }
}
