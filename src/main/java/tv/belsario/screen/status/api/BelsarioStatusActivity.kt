/*
 * Hosts one ModalFragment in R.id.fragment_container for a layout ID passed as an intent extra.
 * createModalIntent builds the launch intent, and onCreate and onNewIntent pass it to
 * handleIntent. handleIntent shows the modal, or finishes when the ID is 0. Back press dismisses
 * the modal with its slide-out before the activity finishes.
 */
package tv.belsario.screen.status.api

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import modal.ModalFragment
import tv.belsario.screen.status.R

    class BelsarioStatusActivity : AppCompatActivity() {
        
        companion object {
            private const val EXTRA_MODAL_LAYOUT_ID = "modal_layout_id"
            private const val EXTRA_MODAL_TYPE = "modal_type"
            
            const val MODAL_TYPE_CAST_INSTRUCTIONS = "cast_instructions"
            
            /**
             * Create an intent to launch the status activity with a modal layout
             */
            fun createModalIntent(
                context: Context,
                modalLayoutId: Int,
                modalType: String = MODAL_TYPE_CAST_INSTRUCTIONS
            ): Intent {
                return Intent(context, BelsarioStatusActivity::class.java).apply {
                    putExtra(EXTRA_MODAL_LAYOUT_ID, modalLayoutId)
                    putExtra(EXTRA_MODAL_TYPE, modalType)
                    // NEW_TASK allows this intent to be started from a Context that is not an
                    // activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
        }
        
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            
            setContentView(R.layout.activity_belsario_status)
            
            // Only process intent if this is a fresh launch (not a recreation)
            if (savedInstanceState == null) {
                handleIntent(intent)
            }
        }
        
        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            // Each new intent either replaces the current modal with a fresh one or, when it has
            // no layout ID, finishes the activity.
            intent?.let { handleIntent(it) }
        }
        
        override fun onBackPressed() {
            // as? gives null when the container is empty or holds another fragment type, and then
            // the activity simply finishes.
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as? ModalFragment
            if (fragment != null) {
                fragment.dismiss()
            } else {
                finish()
            }
        }
        
        private fun handleIntent(intent: Intent) {
            val modalLayoutId = intent.getIntExtra(EXTRA_MODAL_LAYOUT_ID, 0)
            val modalType = intent.getStringExtra(EXTRA_MODAL_TYPE) ?: MODAL_TYPE_CAST_INSTRUCTIONS
            
            // For example, an intent without the layout extra makes getIntExtra return 0, so the
            // activity closes at once.
            if (modalLayoutId != 0) {
                showModalFragment(modalLayoutId, modalType)
            } else {
                finish()
            }
        }
        
        private fun showModalFragment(modalLayoutId: Int, modalType: String) {
            
            val isCastInstructions = (modalType == MODAL_TYPE_CAST_INSTRUCTIONS)
            val fragment = ModalFragment.factory.newInstance(modalLayoutId)
            
            // replace keeps at most one fragment in the container, which is the one onBackPressed
            // looks up.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }
