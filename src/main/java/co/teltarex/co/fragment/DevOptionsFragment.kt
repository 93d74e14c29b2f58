/*
 * Builds a developer settings screen as a list made with ItemListController over the layout's
 * controlLayout. The list has a server section and a version section, and the screen can be opened
 * without signing in. The server row opens a menu of every App.Api value. Picking a value that
 * differs from App.api logs out through ILogin, then stores the new value and notifies the
 * Navigable host. The version rows show fixed text, and tapping the version name toasts an entry
 * picked at random from quotes. Header and server row parameters come from getters that are
 * evaluated when setupSettings runs, while the version row parameters are built once, when the
 * fragment is constructed.
 */
package co.teltarex.co.fragment

import android.view.View
import co.teltarex.co.App
import co.teltarex.co.R
import co.teltarex.co.extension.colorFromAttrId
import co.teltarex.co.extension.stringFromResId
import co.teltarex.co.fragment.base.BaseFragment
import co.teltarex.co.fragment.base.INavigable
import co.teltarex.co.model.NamedFun
import co.teltarex.co.utils.ILogin
import co.teltarex.co.view.ActionBarParams
import co.teltarex.co.view.ItemListController
import co.teltarex.co.view.dialogs.Dialogs
import kotlinx.android.synthetic.main.fragment_list_control.view.*

class DevOptionsFragment : BaseFragment<DevOptionsFragment.Navigable, Unit>(), ILogin {
    // The host is told only after a server change has gone through: logout has completed and
    // App.api holds the new value.
    interface Navigable : INavigable {
        fun devOptionsFragmentDidChangeServer(devOptionsFragment: DevOptionsFragment)
    }

    override val layoutResourceId = R.layout.fragment_list_control
    // Lets this screen open for users who are not signed in, so a server can be chosen before
    // logging in.
    override val nonSignedUserAccessAllowed = true

    override val actionBarParams: ActionBarParams = ActionBarParams(
        stringFromResId(R.string.dev_header)
    )

    // Assigned in setupSettings; reading it before setupUI has run throws
    // UninitializedPropertyAccessException.
    private lateinit var listController: ItemListController

    override fun setupUI() {
        super.setupUI()

        setupSettings()
    }

    // Rows appear in the order they are added: server header, server row, version header, version
    // code, version name, then a full-width divider.
    private fun setupSettings() {
        // The controller wraps controlLayout, and the layout's parent, if it is a View, gets the
        // secondary background colour from the theme attribute.
        listController = ItemListController(requireView().controlLayout)
        (requireView().controlLayout.parent as? View)?.setBackgroundColor(colorFromAttrId(R.attr.bgColorSecondary))

        listController.addSectionHeaderRow(serverHeaderRowParams)
        listController.addSimpleRow(serverRowParams)

        listController.addSectionHeaderRow(versionHeaderRowParams)
        // Both version rows come from properties built once at construction, unlike the server
        // rows, which are built fresh by getters.
        listController.addSimpleRow(versionCodeRowParams)
        listController.addSimpleRow(versionNameRowParams)

        listController.addDivider(ItemListController.Divider.FULL)
    }

    // The description is a fixed value written here, not read from build information, so it has to
    // be edited by hand to change.
    private val versionCodeRowParams: ItemListController.SimpleRowParams =
        ItemListController.SimpleRowParams(
            stringFromResId(R.string.dev_version_code_header),
            descriptionText = 76.toString()
        )

    // Tapping the version name shows a random quote
    private val versionNameRowParams: ItemListController.SimpleRowParams =
        ItemListController.SimpleRowParams(
            stringFromResId(R.string.dev_version_name_header),
            descriptionText = "4.1.8",
            onRowClick = { toast(quotes.random()) }
        )

    // Declared after versionNameRowParams but read only inside that row's click lambda, which runs
    // after construction, so the list is already initialized when random() is called. random()
    // throws on an empty list, so this list must keep at least one entry.
    private val quotes: List<String> = listOf(
        "Chuck Norris can kill your imaginary friends.",
        "Chuck Norris can hear sign language.",
        "Chuck Norris tells Simon what to do.",
        "Chuck Norris makes onions cry.",
        "Chuck Norris knows Victoria’s secret.",
        "Chuck Norris lost his virginity before his dad did.",
        "If it looks like chicken, tastes like chicken, and feels like chicken but Chuck Norris says its beef, then it’s beef.",
        "Chuck Norris’ tears cure cancer. Too bad he has never cried.",
        "Chuck Norris does not own a stove, oven, or microwave , because revenge is a dish best served cold.",
        "Chuck Norris has never blinked in his entire life. Never.",
        "Chuck Norris can speak Braille.",
        "Chuck Norris can slam revolving doors.",
        "The dark is afraid of Chuck Norris.",
        "Chuck Norris once had a heart attack. His heart lost.",
        "When Chuck Norris does a pushup, he’s pushing the Earth down.",
        "Chuck Norris doesn’t cheat death. He wins fair and square.",
        "Chuck Norris is the reason why Waldo is hiding.",
        "Chuck Norris can kill two stones with one bird.",
        "Chuck Norris sleeps with a pillow under his gun.",
        "Death once had a near-Chuck-Norris experience.",
        "M.C. Hammer learned the hard way that Chuck Norris can touch this.",
        "Chuck refers to himself in the fourth person.",
        "The only time Chuck Norris was ever wrong was when he thought he had made a mistake.",
        "When Chuck Norris was born he drove his mom home from the hospital.",
        "A bulletproof vest wears Chuck Norris for protection.",
        "Chuck Norris once won an underwater breathing contest. With a fish.",
        "Chuck Norris narrates Morgan Freeman’s life.",
        "The Great Wall of China was originally created to keep Chuck Norris out. It didn’t work.",
        "Chuck Norris destroyed the periodic table, because Chuck Norris only recognizes the element of surprise.",
        "It takes Chuck Norris 20 minutes to watch 60 Minutes.",
        "Chuck Norris once ordered a steak in a restaurant. The steak did what it was told.",
        "Bigfoot claims he once saw Chuck Norris.",
        "Chuck Norris can sit in the corner of a round room",
        "Chuck Norris can make a slinky go upstairs.",
        "Chuck Norris can squeeze orange juice out of a lemon.",
        "Chuck Norris can clap with one hand.",
        "Chuck Norris invented airplanes because he was tired of being the only person that could fly.",
        "Freddy Krueger has nightmares about Chuck Norris.",
        "Chuck Norris’ cowboy boots are made from real cowboys.",
        "Chuck Norris used to beat the shit out of his shadow because it was following to close. It now stands a safe 30 feet behind him.",
        "The flu gets a Chuck Norris shot every year.",
        "Chuck Norris doesn’t read books. He stares them down until he gets the information he wants.",
        "Time waits for no man. Unless that man is Chuck Norris.",
        "If you spell Chuck Norris in Scrabble, you win. Forever.",
        "When God said, “Let there be light!” Chuck said, “Say Please.”",
        "Chuck Norris beats rock, paper, scissors. Cannon balls, tanks, super destroyers, exploding stars — I could go on.",
        "Chuck Norris threw a grenade and killed 50 people. Then it exploded.",
        "When Christopher Columbus discovered America, he was greeted by Chuck Norris.",
        "When we first landed on the moon, the astronauts noted there was print on the moon that said “Chuck Norris was here.”",
        "Chuck Norris plays Jenga with Stonehenge.",
        "Chuck Norris found the last digit of pi.",
        "What’s the strongest part of Chuck Norris? His opinion.",
        "On New Year’s Eve, Chuck Norris promised that he’d lose 20 pounds. The next morning he shaved his chest and smiled as he realized that he’d lost 30.",
        "Chuck Norris named his daughter Mercy. The day she was born was the only day Chuck Norris ever had Mercy.",
        "Chuck Norris once shattered the space-time continuum. He felt so bad, he put it back together.",
        "Mission Impossible was originally set in Chuck Norris’s house.",
        "Chuck Norris once ate at Taco Bell and didn’t get diarrhea…",
        "Chuck Norris once split a man in by giving him a wedgie",
        "Chuck Norris has a mug of nails instead of coffee in the morning.",
        "Chuck Norris once roundhouse kicked someone so hard that his foot broke the speed of light",
        "Since 1940, the year Chuck Norris was born, roundhouse kick related deaths have increased 13,000 percent.",
        "Chuck Norris does not own a stove, oven, or microwave , because revenge is a dish best served cold.",
        "There is no chin behind Chuck Norris’ beard. There is only another fist.",
        "Chuck Norris does not sleep. He waits.",
        "When Chuck Norris gives you the finger, he’s telling you how many seconds you have left to live.",
        "Chuck Norris drinks napalm to fight his heartburn.",
        "Chuck Norris can dribble a bowling ball.",
        "Chuck Norris does not use spell check. If he happens to misspell a word, Oxford will change the spelling.",
        "Chuck Norris counted to infinity… twice.",
        "Some kids pee their name in the snow. Chuck Norris can pee his name into concrete.",
        "Chuck Norris can have both feet on the ground and kick butt at the same time.",
        "Chuck Norris stands faster than anyone can run.",
        "Champions are the breakfast of Chuck Norris.",
        "When the Boogeyman goes to sleep every night he checks his closet for Chuck Norris.",
        "Chuck Norris can play the violin with a piano.",
        "When Chuck Norris writes, he makes paper bleed.",
        "Chuck Norris can divide by zero."
    )

    // Each read creates a new params object and resolves the string resource at that moment, which
    // here is inside setupSettings.
    private val serverHeaderRowParams: ItemListController.SectionHeaderRowParams
        get() = ItemListController.SectionHeaderRowParams(stringFromResId(R.string.dev_server_header))

    // Same getter pattern as the server header, producing the heading for the version code and
    // version name rows.
    private val versionHeaderRowParams: ItemListController.SectionHeaderRowParams
        get() = ItemListController.SectionHeaderRowParams(stringFromResId(R.string.dev_version_header))

    // Picking another server logs out first, then switches the API
    private val serverRowParams: ItemListController.SimpleRowParams
        get() = ItemListController.SimpleRowParams(
            stringFromResId(R.string.dev_server_header),
            descriptionText = App.api.name,
            onRowClick = {
                Dialogs.showListMenu(
                    requireContext(),
                    App.Api.values().map { api ->
                        NamedFun(api.name) {
                            // Choosing the API that is already active does nothing: there is no
                            // logout and no host callback.
                            if (api != App.api) {
                                // App.api is changed and the host notified only inside the
                                // callback passed to logout, so the switch happens only if logout
                                // invokes that callback.
                                logout {
                                    // The server row's description was read from App.api when the
                                    // row was built, so the displayed name does not change here
                                    // unless the list is built again.
                                    App.api = api
                                    // Here this is the fragment itself, which is the type the
                                    // Navigable method expects.
                                    navigable.devOptionsFragmentDidChangeServer(this)
                                }
                            }
                        }
                    }
                )
            }
        )
}
