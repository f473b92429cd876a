package app.teleport.ping

import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.net.DatagramSocket
import java.util.Optional
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber

/**
 * Responsible for sending pings to echo server.
 */
class Pinger {
  private val disposables = CompositeDisposable()
  /**
   * Shared by every EchoClient, so sequence ids keep rising across server info changes.
   */
  private val serialCounter = AtomicInteger(0)
  /**
   * A PublishSubject does not replay states, so connectionStates() starts each subscriber with
   * UNKNOWN.
   */
  private val connectionStateSubject: PublishSubject<ConnectionState> = PublishSubject.create()
  /**
   * Replays the latest server info to the ping chain subscribed in init.
   */
  private val socketInfoSubject = BehaviorSubject.create<Optional<SocketInfo>>()

  // Echo server info changes, logged as they come
  private val socketInfos: Observable<Optional<SocketInfo>> = socketInfoSubject
    .toFlowable(BackpressureStrategy.LATEST)
    .distinctUntilChanged()
    .toObservable()
    .doOnNext(EchoInfoLogger)

  /**
   * Replaced on each connect(); createClient reads it, so it must be set before server info is
   * published.
   */
  private var socket: DatagramSocket? = null

  /**
   * Stream of echo responses
   */
  private val responseSubject: BehaviorSubject<EchoMessage> = BehaviorSubject.create<EchoMessage>()

  init {
    // Ping the latest echo server; without server info there are no pings
    val pings = socketInfos
      .switchMap { info ->
        if (info.isPresent) {
          // switchMap disposes the previous server's ping chain when new info arrives.
          infoStream(createClient(info.get())).subscribeOn(Schedulers.io())
        } else {
          Observable.empty<EchoMessage>()
        }
      }
      .subscribeOn(Schedulers.io())

    // Responses and states are consumed here only for logging and discarding. A ping error is only
    // logged.
    disposables.addAll(
      pings.subscribe(responseSubject::onNext, this::onPingError),
      responseSubject.subscribe(EchoDiscarder),
      connectionStates()
        .subscribe(StateLogger),
    )
  }

  /**
   * Sets the echo server connection info. Does not initiate connection yet - that is done in infoStream
   */
  fun connect(
    address: String,
    port: Int,
    clientId: String,
  ) {
    // The 2000 ms timeout makes a receive without a reply throw, which fails the ping.
    this.socket = DatagramSocket()
    this.socket!!.soTimeout = 2000

    val info = SocketInfo(address, port, clientId)
    // Published after the socket is set, because the switchMap builds the client from it.
    socketInfoSubject.onNext(Optional.of(info))
  }

  /**
   * Forgets the echo server, which stops the pings.
   */
  fun disconnect() {
    socketInfoSubject.onNext(Optional.empty())
  }

  /**
   * Stream of connection state events. Use this to know if connection is ok or not.
   */
  fun connectionStates(): Observable<ConnectionState> {
    // Repeated OK from every ping is suppressed by distinctUntilChanged; only changes reach
    // subscribers.
    return connectionStateSubject
      // BackpressureStrategy.LATEST keeps only latest state
      .toFlowable(BackpressureStrategy.LATEST)
      .distinctUntilChanged()
      .toObservable()
      .startWith(ConnectionState.UNKNOWN)
  }

  private fun onPingError(error: Throwable) {
    Timber.e(error, "Pinger.ping() failed")
  }

  /**
   * All clients share one socket and one serial counter.
   */
  private fun createClient(info: SocketInfo): EchoClient {
    return EchoClient(
      socket!!,
      info.host,
      info.port,
      info.clientId,
      serialCounter,
    )
  }

  // Normal pings: one echo every 5 seconds, switching to fast pings on failure
  private fun infoStream(client: EchoClient): Observable<EchoMessage> {
     // Interval starts at 0, so the first echo goes out at once, then every 5 s. State updates run
     // on the main thread.
     return Observable
      .interval(0L, 5L, TimeUnit.SECONDS, Schedulers.computation())
      .subscribeOn(Schedulers.io())
      .map(EchoSendMapper(client))
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { connectionStateSubject.onNext(ConnectionState.OK) }
      .onErrorResumeNext(
        Function<Throwable, Observable<EchoMessage>> {
          // Any failed normal ping, e.g. a 2 s receive timeout, ends the interval and starts fast
          // pings.
          connectionStateSubject.onNext(ConnectionState.LOSING)
          fastPings(client)
        },
      )
      .doOnSubscribe(NormalPingStartLogger)
  }

  // Retries a single echo up to 6 times; a reply resumes normal pings,
  // otherwise the connection is reported as lost
  private fun fastPings(client: EchoClient): Observable<EchoMessage> {
    // retry(6) means one attempt plus six retries, each waiting up to the 2 s timeout, so about 14
    // s before LOST. A reply is emitted first and then normal pings restart, sending again
    // immediately.
    return Single
      .create(EchoSendOnSubscribe(client))
      .subscribeOn(Schedulers.io())
      .toObservable()
      .retry(6L)
      .observeOn(AndroidSchedulers.mainThread())
      .doOnNext { connectionStateSubject.onNext(ConnectionState.OK) }
      .flatMap({ response ->
        infoStream(client).startWith(response)
      }, false, Integer.MAX_VALUE)
      .doOnError { connectionStateSubject.onNext(ConnectionState.LOST) }
      .onErrorResumeNext(Observable.empty())
      .doOnSubscribe(FastPingStartLogger)
  }

  /**
   * Logs the echo server info
   */
  private object EchoInfoLogger : Consumer<Optional<SocketInfo>> {
    override fun accept(info: Optional<SocketInfo>) {
      // Logs only host and port through SocketInfoKey, never the client id.
      Timber.d("Echo server info = " + info.map(SocketInfoKey).orElse(null as String?))
    }
  }

  /**
   * Logs the start of normal pings
   */
  private object NormalPingStartLogger : Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
      Timber.d("Starting normal pings")
    }
  }

  /**
   * Logs the start of fast pings
   */
  private object FastPingStartLogger : Consumer<Disposable> {
    override fun accept(disposable: Disposable?) {
      Timber.d("Starting fast pings")
    }
  }

  /**
   * Logs connection state changes
   */
  private object StateLogger : Consumer<ConnectionState> {
    override fun accept(state: ConnectionState?) {
      Timber.d("Connection state: $state")
    }
  }

  /**
   * Ignores echo responses.
   */
  private object EchoDiscarder : Consumer<EchoMessage> {
    override fun accept(response: EchoMessage?) {
    }
  }

  /**
   * Sends an echo for each interval tick
   */
  class EchoSendMapper(private val client: EchoClient) : Function<Long, EchoMessage> {
    /**
     * The tick value is ignored. An exception from sendEcho errors the whole interval stream.
     */
    override fun apply(tick: Long): EchoMessage {
      return client.sendEcho()
    }
  }

}
