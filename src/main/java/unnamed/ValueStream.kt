package unnamed

/** The RxJava 2 stream type UserRepository hands out (UserRepositoryImpl returns an Observable). */
typealias ValueStream<T> = io.reactivex.Observable<T>
