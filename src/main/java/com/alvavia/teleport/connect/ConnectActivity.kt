/*
 * Drives the login-to-VPN flow on one screen: each state from the view model is rendered by
 * swapping one of several prebuilt ConstraintSet layouts onto the root ConstraintLayout and
 * filling in its texts. Notice-panel button presses are mapped back to view-model calls according
 * to the last rendered state. onCreate must run first: it builds the view model, the five layouts,
 * the PIN filters and the click listeners, then starts a PIN login from the launching intent. When
 * a Connect state arrives, VPN consent is requested if needed and the pending state is held until
 * onActivityResult resumes it. After that the dashboard opens and this screen finishes.
 */
package com.alvavia.teleport.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.VpnService
import android.os.Bundle
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import app.connect.listeners.ActionSpan
import app.connect.listeners.ButtonClickListener
import app.connect.listeners.ConnectTextWatcher
import app.connect.listeners.PinInputFilter
import app.connect.listeners.PinViewModel
import app.connect.listeners.TryAgainFocusRunnable
import app.di.component.AppComponent
import app.di.component.ComponentApi
import app.device.Result
import app.mvi.base.BaseActivity
import app.mvi.event.ScreenEvent
import app.di.module.ActivityHolder
import app.di.module.ActivityProvider
import com.alvavia.teleport.R
import com.alvavia.teleport.application.App
import com.alvavia.teleport.dashboard.DashboardActivity
import com.alvavia.teleport.dashboard.UiUtils
import com.alvavia.teleport.network.vpn.VpnService as AppVpnService
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import timber.log.Timber

class ConnectActivity : BaseActivity() {

  companion object {
    /**
     * Returns to this screen from another one, which is closed.
     */
    @JvmStatic
    fun start(activity: Activity) {
      activity.startActivity(Intent(activity, ConnectActivity::class.java))
      // The calling screen is finished after the launch, so back from here does not return to it.
      activity.finish()
    }

    @JvmStatic
    fun onStoreClicked(activity: ConnectActivity) {
      // Gives code outside the class a way to reach the private openStore.
      activity.openStore()
    }

    @JvmStatic
    fun shareInviteCode(activity: ConnectActivity) {
      val message = activity.getString(R.string.hey_send_me_code)
      val title = activity.getString(R.string.share_using)

      // The plain-text send intent is wrapped in a chooser titled with share_using, so the user
      // picks the target app.
      activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TEXT, message)
      }, title))
    }
  }

  /**
   * Late-initialised in onCreate, before any subscription or click listener that reads it is
   * attached.
   */
  lateinit var vm: PinViewModel

  /**
   * One layout per screen state, each a copy of the root layout's constraints with a different
   * group of views shown; built in onCreate and applied by transitionTo.
   */
  private lateinit var constraintsWelcome: ConstraintSet
  private lateinit var constraintsPin: ConstraintSet
  private lateinit var constraintsConnecting: ConstraintSet
  private lateinit var constraintsError: ConstraintSet
  private lateinit var constraintsNotice: ConstraintSet

  /**
   * Header and description are left out of the animated transition, so their text swaps are not
   * animated while the other views move.
   */
  private val transition = AutoTransition().excludeTarget(R.id.header, true)
      .excludeTarget(R.id.description, true)

  /**
   * Last rendered state; handleUiEvent reads it to decide what a notice button press means. It
   * starts as Initial, which renderState leaves untouched.
   */
  var state: PinViewModel.LoginState = PinViewModel.LoginState.Initial
  /**
   * Connect state waiting on the system VPN consent dialog, kept so onActivityResult can replay
   * it; cleared once consent is in place.
   */
  private var pendingVpnState: PinViewModel.LoginState.Connect? = null

  override fun onBackPressed() {
    // The view model handles back first; the default behaviour runs only when it returns false.
    if (!vm.onBackPressed()) {
      super.onBackPressed()
    }
  }

  override fun onResume() {
    super.onResume()

    // Added on every resume into BaseActivity's disposables: states go to renderState and
    // notice-panel events go to handleUiEvent.
    disposables.addAll(
        vm.stateSubject.subscribe(this::renderState),
        findViewById<NoticeView>(R.id.notice).events.subscribe(this::handleUiEvent)
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // The theme is set before super.onCreate so it applies to the inflated layout.
    setTheme(R.style.AppTheme_Blue)
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_connect)

    // Builds the view model from the application's dependency graph
    val appComponent = App.getComponent()
    // The holder and app component are checked for null, then the FragmentActivity is obtained
    // through a DoubleCheck provider around ActivityProvider; the view model is scoped to that
    // activity.
    val activityHolder = ActivityHolder(this)
    Preconditions.checkBuilderRequirement(activityHolder, ActivityHolder::class.java)
    Preconditions.checkBuilderRequirement(appComponent, ComponentApi::class.java)
    val activity: FragmentActivity = DoubleCheck.provider(ActivityProvider(activityHolder)).get()
    val pinAuth = (appComponent as AppComponent).pinAuthProvider.get()
    Preconditions.checkNotNull(pinAuth, "Cannot return null from a non-@Nullable component method")
    val factory = PinViewModel.ViewModelFactory(pinAuth)
    Preconditions.checkNotNull(factory, "Cannot return null from a non-@Nullable @Provides method")
    // ViewModelProviders returns the PinViewModel already stored for this activity if there is
    // one; the factory supplies pinAuth only when a new one is created.
    val viewModel = ViewModelProviders.of(activity, factory)[PinViewModel::class.java]
    Preconditions.checkNotNull(viewModel, "Cannot return null from a non-@Nullable @Provides method")
    vm = viewModel

    // Single-pane devices are locked to portrait.
    if (!UiUtils.isDualPane(this))
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    // Each set starts from the root layout's constraints as inflated, then marks its listed views
    // visible.
    constraintsWelcome = ConstraintSet().apply {
      clone(findViewById<ConstraintLayout>(R.id.root))
      UiUtils.showViews(this, R.id.header, R.id.description, R.id.primary_button)
    }
    constraintsPin = ConstraintSet().apply {
      clone(findViewById<ConstraintLayout>(R.id.root))
      UiUtils.showViews(this, R.id.pin_input, R.id.request_code, R.id.buy_amplifi)
    }
    constraintsConnecting = ConstraintSet().apply {
      clone(findViewById<ConstraintLayout>(R.id.root))
      UiUtils.showViews(this, R.id.wave_left, R.id.wave_right, R.id.router_icon, R.id.loading, R.id.loading_description)
    }
    constraintsError = ConstraintSet().apply {
      clone(findViewById<ConstraintLayout>(R.id.root))
      UiUtils.showViews(this, R.id.try_again_button, R.id.cross, R.id.cross_background, R.id.primary_button)
    }
    constraintsNotice = ConstraintSet().apply {
      clone(findViewById<ConstraintLayout>(R.id.root))
      // The notice layout also hides header and description, because the notice panel carries its
      // own title.
      intArrayOf(R.id.header, R.id.description).forEach { setVisibility(it, ConstraintSet.GONE) }
      UiUtils.showViews(this, R.id.notice)
    }

    // AllCaps runs first, so the pattern only sees upper-case text. The pattern matches partial
    // and complete codes: up to two letters, and after exactly two letters up to three digits. For
    // example "A", "AB", "AB1" and "AB123" match, while "1", "A1" and "AB1234" do not.
    findViewById<EditText>(R.id.pin_input).filters = arrayOf<InputFilter>(
        InputFilter.AllCaps(),
        PinInputFilter("^([A-Z]{2}\\d{3}|[A-Z]{2}\\d{0,3}|[A-Z]{0,2})$", PinInputFilter.CheckType.CONTENTS)
    )

    findViewById<EditText>(R.id.pin_input).addTextChangedListener(ConnectTextWatcher(this))
    // Each button gets its own index, 0 to 3, which is passed with this activity to
    // ButtonClickListener.
    findViewById<Button>(R.id.try_again_button).setOnClickListener(ButtonClickListener(0, this))
    findViewById<Button>(R.id.primary_button).setOnClickListener(ButtonClickListener(1, this))
    findViewById<Button>(R.id.request_code).setOnClickListener(ButtonClickListener(2, this))
    findViewById<Button>(R.id.buy_amplifi).setOnClickListener(ButtonClickListener(3, this))

    // A PIN is read only from an intent with the CONNECT_USING_PIN action. Any other launch,
    // missing extras or a missing "pin" extra passes null.
    vm.pinLogin(when (intent.action) {
      "com.alvavia.teleport.CONNECT_USING_PIN" -> intent.extras
      else -> null
    }?.getString("pin"))
  }

  private fun openStore() {
    UiUtils.openUrl(this, "https://store.example/")
  }

  private fun handleUiEvent(event: ScreenEvent) {
    // The meaning of a notice button press depends on which notice the last rendered state showed;
    // in any other state the press is ignored.
    when (event) {
      is NoticeView.ButtonClick -> when (state) {
        is PinViewModel.LoginState.DataNotice -> vm.retryPin()
        is PinViewModel.LoginState.VpnNotice -> vm.connectFromVpnNotice()
        is PinViewModel.LoginState.DataNoticeFromLink -> vm.onLinkAccepted()
        else -> Unit
      }
      else -> Unit
    }
  }

  private fun renderState(state: PinViewModel.LoginState) {
    Timber.d("state = $state")

    // The keyboard is hidden for every state except PIN entry, with a new View used for the token
    // when nothing has focus.
    if (state !is PinViewModel.LoginState.PinInput)
      (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          .hideSoftInputFromWindow((currentFocus ?: View(this)).windowToken, 0)

    when (state) {
      PinViewModel.LoginState.Idle -> {
        transitionTo(constraintsWelcome)

        findViewById<TextView>(R.id.header).setText(R.string.welcome)
        findViewById<TextView>(R.id.description).setText(R.string.teleport_allows_you)
        findViewById<Button>(R.id.primary_button).setText(R.string.lets_get_started)
      }
      is PinViewModel.LoginState.DataNotice -> showDataCollection(false)
      is PinViewModel.LoginState.PinInput -> {
        transitionTo(constraintsPin)

        findViewById<TextView>(R.id.header).setText(R.string.enter_code)
        findViewById<TextView>(R.id.description).setText(R.string.enter_code_description)

        // setText fires the attached ConnectTextWatcher, so text equal to what is already typed is
        // not written back.
        if (state.pin != findViewById<EditText>(R.id.pin_input).text?.toString()) {
          findViewById<EditText>(R.id.pin_input).setText(state.pin)
        }
      }
      is PinViewModel.LoginState.Connecting -> when (state.clientId) {
        is Result.Idle,
        is Result.Loading -> {
          transitionTo(constraintsConnecting)

          findViewById<TextView>(R.id.header).setText(R.string.connecting)
          findViewById<TextView>(R.id.description).setText(R.string.teleport_is_currently_connecting)
        }
        is Result.Success -> throw IllegalStateException(state.toString())
        is Result.Failure -> {
          val error = state.clientId.throwable

          transitionTo(constraintsError)

          findViewById<TextView>(R.id.header).setText(R.string.something_went_wrong)
          // The throwable's message is shown as is; a null message leaves the description empty.
          findViewById<TextView>(R.id.description).text = error.message
          findViewById<Button>(R.id.primary_button).setText(R.string.cancel)

          if (UiUtils.isDualPane(this)) {
            // On dual-pane devices TryAgainFocusRunnable is posted on the try-again button to run
            // 200 ms later.
            findViewById<Button>(R.id.try_again_button).postDelayed(TryAgainFocusRunnable(this), 200)
          }
        }
      }
      is PinViewModel.LoginState.VpnNotice -> if (VpnService.prepare(this) == null) {
        vm.connectFromVpnNotice()
      } else {
        transitionTo(constraintsNotice)

        // The explanation is split into paragraphs; the third one holds the disclaimer link
        val paragraphs = getString(R.string.vpn_explanation_content).split("\n\n")

        val disclaimerParagraph = paragraphs[2]
        val disclaimerWord = getString(R.string.disclaimer)
        val link: Spannable = SpannableString(disclaimerParagraph)
        // The word must occur in the paragraph, matched regardless of case; otherwise start is -1
        // and setSpan throws. Example: paragraph "Read the disclaimer." and word "Disclaimer" give
        // start 9 and end 19.
        val start = disclaimerParagraph.indexOf(disclaimerWord, ignoreCase = true)
        val end = disclaimerWord.length + start
        // ActionSpan is attached to the word, which is also coloured white.
        link.setSpan(ActionSpan(this), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        link.setSpan(ForegroundColorSpan(getColor(R.color.white)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Paragraphs are re-joined with the same blank-line separators, and any beyond the fourth
        // are dropped. The first is dimmed with white_59, the second is left plain and the last is
        // styled as unimportant text.
        val content = SpannableStringBuilder()
            .append(paragraphs[0], ForegroundColorSpan(getColor(R.color.white_59)), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("\n\n")
            .append(paragraphs[1])
            .append("\n\n")
            .append(link)
            .append("\n\n")
            .append(paragraphs[3], TextAppearanceSpan(this, R.style.AppTheme_Blue_Text_Unimportant), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<NoticeView>(R.id.notice).apply {
          setTitle(R.string.vpn_profile)
          // valueOf turns the builder into the Spannable that setContent expects, keeping its
          // spans.
          setContent(SpannableString.valueOf(content))
          setButtonLabel(R.string.install_vpn_profile)
        }
      }
      is PinViewModel.LoginState.DataNoticeFromLink -> {
        showDataCollection(true)
      }
      is PinViewModel.LoginState.Connect -> connectVpn(state)
      PinViewModel.LoginState.Initial -> Unit
    }

    // Recorded after rendering, so handleUiEvent compares against the state now on screen.
    this.state = state
  }

  /**
   * Shared by both data-collection notices. When reached from a link, the button reads dismiss
   * instead of agree-and-continue; handleUiEvent routes the press by state.
   */
  private fun showDataCollection(onlyDismissButton: Boolean) {
    transitionTo(constraintsNotice)

    findViewById<NoticeView>(R.id.notice).apply {
      setTitle(R.string.data_collection_title)
      setHtmlContent(getString(R.string.data_collection_content_html))
      setButtonLabel(if (onlyDismissButton) R.string.dismiss else R.string.agree_and_continue)
    }
  }

  private fun connectVpn(state: PinViewModel.LoginState.Connect) {
    val clientId = state.clientId
    val connect = state.connect
    // null means this app already has VPN consent; otherwise it is the system consent dialog to
    // launch.
    val consentIntent = VpnService.prepare(this)

    if (consentIntent == null) {
      // Consent is in place, so nothing remains waiting on the dialog.
      pendingVpnState = null

      // With connect false the dashboard still opens, but the tunnel service is not started.
      if (connect) {
        AppVpnService.start(clientId)
      }

      // The dashboard replaces this screen, so back will not return here.
      startActivity(Intent(this, DashboardActivity::class.java))
      finish()
    } else {
      pendingVpnState = state

      // Request code 5 ties the reply to onActivityResult, and the stored state lets the same
      // connect be replayed after approval.
      startActivityForResult(consentIntent, 5)
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode != 5) return
    if (resultCode == Activity.RESULT_OK) {
      // connectVpn is rerun with the stored state and takes its consent-granted path once prepare
      // returns null.
      pendingVpnState?.let { connectVpn(it) }
    } else {
      // Declining the dialog is reported to the view model.
      vm.onConnectCancelled()
    }
  }

  private fun transitionTo(constraints: ConstraintSet) {
    // The delayed transition must begin before the constraints change, so the swap to the new
    // layout is animated.
    TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.root), transition)
    val root = findViewById<ConstraintLayout>(R.id.root)
    constraints.applyTo(root)
    root.setConstraintSet(null)
  }
}
