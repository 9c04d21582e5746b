/*
 * Hosts a single article inside a drawer layout whose drawer stays locked closed, and builds the
 * toolbar menu for comments, sharing, favorites and subscription around the Post that
 * ArticleFragment reports through onArticleLoaded. The menu is only filled once both the Post and
 * the inflated Menu exist, so updateMenu runs from several places (menu creation, article load,
 * post updates, ad close) and does nothing until both are set. When the login type involves
 * subscriptions, a BillingManager is created; its purchase results flow into onPurchasesUpdated,
 * which decides whether the subscribe button and the article interstitial are shown. Without a
 * BillingManager, the interstitial is requested straight away in onCreate.
 */
package com.zalverel.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.zalverel.application.AppResources;
import com.zalverel.config.AdSettings;
import com.zalverel.config.CommentsSettings;
import com.zalverel.config.Config;
import com.zalverel.config.LoginSettings;
import com.zalverel.config.PostSettings;
import com.zalverel.config.SubscriptionSettings;
import com.zalverel.config.type.CommentsSystem;
import com.zalverel.config.type.ListType;
import com.zalverel.config.type.LoginType;
import com.zalverel.config.type.NavigationType;
import com.zalverel.object.Post;
import com.zalverel.presentation.ui.article.ArticleFragment;
import com.zalverel.subscription.BillingManager;
import com.zalverel.subscription.ShowInterstitialOnFailRunnable;
import com.zalverel.tools.AuthorizeFunctions;
import com.zalverel.tools.DatabaseFunctions;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.EventsTracker.AdPosition;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.tools.PostNetworkStatusCommunicator;
import com.zalverel.tools.PostUpdateListener;
import com.zalverel.tools.RateMeMaybe;
import com.zalverel.tools.ads.interstitial.InterstitialAdsController;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.ShareUtils;
import com.zalverel.utils.ToolbarUtils;
import com.zalverel.utils.Utils;
import com.ncvnews.app.android.R;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ArticleActivity extends DrawerFragmentActivity
        implements ShareActionProvider.OnShareTargetSelectedListener, PostUpdateListener,
        BillingManager.BillingUpdatesListener, BillingManager.ServiceConnectedListener,
        ArticleFragment.OnArticleLoadedCallback
{

    /**
     * Intent extra key for the article id; onCreate reads it with -1 as the fallback when it is
     * absent.
     */
    public static String EXTRA_ARTICLE_ID = "ARTICLE_ID";
    /**
     * Intent extra key for the endpoint URL; a null or empty value falls back to a URL picked by
     * the post list type.
     */
    public static String EXTRA_ENDPOINT = "ENDPOINT";
    private InterstitialAdsController adsController;
    /**
     * Mirrors whether the loaded post is stored in favorites; it is read from the database on load
     * and in updateMenu, and flipped locally when the favorite item is tapped.
     */
    private boolean isFavorite = false;
    private MenuItem mFavouriteItem;
    private BillingManager mBillingManager;
    /**
     * Stays null until onArticleLoaded; the menu handlers use it to tell whether an article is
     * loaded.
     */
    private Post post = null;
    /**
     * Subscription menu item, looked up in updateMenu and also used by updateCommentsCount as a
     * sign that the menu has been set up.
     */
    private MenuItem mItemSubscription;

    private TextView mTextComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);

        ToolbarUtils.changeStatusBarColor(this);
        // The controller is shared through getInstance, so the interstitial is loaded here and
        // shown later from the billing callbacks or directly below.
        adsController = InterstitialAdsController.getInstance();
        adsController.loadInterstitial();
        InterstitialAd adMobInterstitial = adsController.getAdMobInterstitial();
        if(adMobInterstitial != null) {
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // Refreshes the toolbar after the ad goes away; updateMenu tolerates a null
                    // menu if the options menu has not been created yet.
                    updateMenu(menu);
                }
            });
        }

        LoginType loginType = LoginSettings.instance().getType();
        // Billing is only needed for the two subscription login types; for any other type
        // mBillingManager stays null and every billing call below is skipped.
        if(loginType == LoginType.LOGIN_SUBSCRIPTION || loginType == LoginType.SUBSCRIPTION) {
            mBillingManager = new BillingManager(this, this, this);
        }

        navigationView = findViewById(R.id.navigationView);
        DrawerLayout drawerLayout = findViewById(R.id.article_drawer_layout);
        // The drawer is locked closed, so it cannot be opened on this screen.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        int articleId = getIntent().getIntExtra(EXTRA_ARTICLE_ID, -1);
        String endPoint = getIntent().getStringExtra(EXTRA_ENDPOINT);

        // Example: an intent without ENDPOINT and a WEB post list type gives the web posts URL;
        // every other list type uses the regular posts URL.
        if(endPoint == null || endPoint.isEmpty()) {
            if (PostSettings.instance().getType() == ListType.WEB) {
                endPoint = SettingsUtils.getWebPostsUrl();
            } else {
                endPoint = SettingsUtils.getPostsUrl();
            }
        }


        // The fragment receives this activity as its OnArticleLoadedCallback, which is how
        // onArticleLoaded gets the Post that the menu depends on.
        articleFragment = ArticleFragment.newInstance(new ArticleFragment.ArticleOptions(articleId,
                endPoint), this);
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, articleFragment);
        transaction.commit();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar(toolbar);

        // Without billing, the interstitial is requested immediately. With billing, the connection
        // is started with no success action and a ShowInterstitialOnFailRunnable as the second
        // argument, and the ad decision is left to onPurchasesUpdated.
        if(mBillingManager == null) {
            adsController.showInterstitial(this, AdPosition.INTERSTITIAL_ARTICLE, true);
        }
        else {
            mBillingManager.startServiceConnection(null,
                    new ShowInterstitialOnFailRunnable(
                            this, mBillingManager, AdPosition.INTERSTITIAL_ARTICLE));
        }

        tryToShowRatingPrompt();
    }

    @Override
    protected void onDestroy() {
        // Releases the billing manager when the activity is destroyed; it is created only for
        // subscription login types, hence the null check.
        if(mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

    private void setUpActionBar(Toolbar toolbar) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title is hidden and the home-as-up arrow is shown; onOptionsItemSelected turns
            // that arrow into finish.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        ToolbarUtils.setBackgroundColor(this, toolbar);
    }


    /**
     * Set in onCreate before the menu can be created; onCreateOptionsMenu and postUpdated check it
     * before updating the menu.
     */
    private ArticleFragment articleFragment;
    @Override
    public boolean onCreateOptionsMenu(Menu newMenu) {
        getMenuInflater().inflate(R.menu.menu_article, newMenu);
        // Keeps the menu so that later callbacks (article load, post updates, ad close) can refill
        // it through updateMenu.
        menu = newMenu;
        if(articleFragment != null) {
            return updateMenu(menu);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed and removed again in onPause, so postUpdated refreshes the
        // menu only while this screen is in the foreground.
        PostNetworkStatusCommunicator.addListener(this);

        if(mBillingManager != null) {
            // The first runnable re-queries purchases once the service is connected. The second
            // hides and disables the subscription item, so no subscribe button stays visible in
            // that case.
            mBillingManager.startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    mBillingManager.queryPurchases();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(mItemSubscription != null) {
                        mItemSubscription.setVisible(false);
                        mItemSubscription.setEnabled(false);
                    }
                }
            });
            mBillingManager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mBillingManager != null) {
            mBillingManager.onPause();
        }

        PostNetworkStatusCommunicator.removeListener(this);
    }

    @Override
    public void postUpdated(final Post newPost, final int id) {
        if(menu != null && articleFragment != null) {
            updateMenu(menu);
        }
    }

    @Override
    public void onPurchasesUpdated(final List<Purchase> purchases) {
        // Stores the order ids of the reported purchases in preferences before anything else, then
        // asks for the subscription SKU details for the single configured purchase id.
        new MySharedPreferences(this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
        List<String> skuList = new ArrayList<>();
        skuList.add(AuthorizeFunctions.getPurchaseId());
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A non-OK response or a null list leaves the menu and the ads as they
                        // are.
                        if(responseCode != BillingClient.BillingResponse.OK) {
                            return;
                        }

                        if(skuDetailsList == null) {
                            return;
                        }

                        boolean skuFound = false;
                        for (SkuDetails skuDetails : skuDetailsList) {
                            String sku = skuDetails.getSku();
                            if (sku.equals(AuthorizeFunctions.getPurchaseId())) {
                                // Starts from the stored subscription flag and sets it to true if
                                // any purchase in this update has the configured SKU. Example: the
                                // flag is false, but a purchase with the purchase id is present,
                                // so isSub becomes true and the subscribe button is hidden.
                                boolean isSub = AuthorizeFunctions.isSubscribed();
                                for (Purchase purchase : purchases) {
                                    if(purchase.getSku().equals(AuthorizeFunctions.getPurchaseId())) {
                                        isSub = true;
                                    }
                                }
                                if(mItemSubscription != null) {
                                    if (!isSub) {
                                        // The action view is cast to a Button, so the subscription
                                        // menu item must use a Button as its action view.
                                        Button button = (Button) mItemSubscription.getActionView();
                                        int color = SettingsUtils.getBackgroundTextColor();
                                        // Fill color 0 is fully transparent, so the button is
                                        // drawn as an outline in the background text color, with
                                        // text in the same color.
                                        button.setBackground(customDrawable(0, color));
                                        button.setText(SubscriptionSettings.instance().getSubscribeLinkText());
                                        button.setTextColor(color);
                                        button.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(ArticleActivity.this, SubscriptionActivity.class);
                                                startActivity(intent);
                                            }
                                        });
                                        // For users who are not subscribed, the button is shown
                                        // only when they are not authorized; otherwise its
                                        // visibility stays as the menu left it.
                                        if (!AuthorizeFunctions.isAuthorized()) {
                                            mItemSubscription.setVisible(true);
                                            mItemSubscription.setEnabled(true);
                                        }
                                    } else {
                                        mItemSubscription.setVisible(false);
                                        mItemSubscription.setEnabled(false);
                                    }
                                }

                                // Subscribers only see the interstitial when the config forces it
                                boolean hideInterstitial = isSub && !AdSettings.instance().isInterstitialAdShow();
                                if(!hideInterstitial) {
                                    adsController.showInterstitial(ArticleActivity.this,
                                            AdPosition.INTERSTITIAL_ARTICLE, true);
                                }
                                skuFound = true;
                            }
                        }

                        // If the configured SKU is not in the returned details, the interstitial
                        // is shown and the subscription item is hidden. This happens only when the
                        // item exists, that is after updateMenu has run.
                        if (!skuFound && mItemSubscription != null) {
                            adsController.showInterstitial(ArticleActivity.this,
                                    AdPosition.INTERSTITIAL_ARTICLE, true);
                            mItemSubscription.setVisible(false);
                            mItemSubscription.setEnabled(false);
                        }
                    }
                });
    }

    @Override
    public void onServiceConnected() {
        // Once the billing service connects, purchases are queried, and the results come back
        // through onPurchasesUpdated.
        mBillingManager.queryPurchases();
    }

    /**
     * Builds a rectangle with 2dp rounded corners and a 1dp stroke; the dp values are converted to
     * pixels through Utils.dpToPx using the base context.
     */
    private GradientDrawable customDrawable(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(Utils.dpToPx(getBaseContext(), 2.0F));
        drawable.setColor(fillColor);
        drawable.setStroke(Utils.dpToPx(getBaseContext(), 1.0F), strokeColor);
        return drawable;
    }

    private void tryToShowRatingPrompt() {
        // The rating prompt is created and run on each onCreate, but only when the config enables
        // it.
        if(Config.instance().isRatingPromptShow()) {
            RateMeMaybe rm = RateMeMaybe.create(this);
            rm.run();
        }
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {

        // Records the chosen app's package and the "EXTRA_URL" extra of the share intent before
        // starting it; returning true marks the selection as handled here.
        EventsTracker.getTracker().trackShare(intent.getComponent().getPackageName(), intent.getStringExtra("EXTRA_URL"));
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity with the same exit animation as onBackPressed.
        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
            return true;
        }

        // Until the article has loaded, favorite and share taps are not handled and false is
        // returned.
        if (post == null) {
            return false;
        }
        final int id = item.getItemId();
        switch (id) {
            case R.id.action_favorite:
                // addFavoritePost receives the state from before the toggle; the flag is then
                // flipped, the icon is redrawn, and other screens are notified through a local
                // broadcast.
                DatabaseFunctions.addFavoritePost(getApplicationContext(), post, isFavorite);
                isFavorite = !isFavorite;
                changeIcFav();
                updatedFavorites();
                break;
            case R.id.action_share:
                EventsTracker.getTracker().trackPostShare(post);
                ShareUtils.sharePost(this, post);
                break;
        }

        return true;
    }

    private void updatedFavorites() {
        // Local broadcast with action "updated-favorites_list", delivered within this app only, so
        // that favorites lists can refresh.
        Intent intent = new Intent("updated-favorites_list");
        intent.putExtra("message", "Favorites updated!");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    private void openDisqusComment(Post p) {
        // The post id is appended with "&", so the configured Disqus URL must already have a query
        // string.
        String url = SettingsUtils.getDisqusUrl() + "&post_id=" + p.id;
        Context context = getApplicationContext();
        Intent intent = new Intent(context, DiscussCommentsActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    private void openFacebookComment(Post p) {
        // Facebook comments are keyed by the post's own URL rather than by its id.
        String url = p.url;
        Context context = getApplicationContext();
        Intent intent = new Intent(context, FacebookCommentsActivity.class);
        intent.putExtra(WebActivity.EXTRA_URL, url);
        startActivity(intent);
    }

    private void openWpComment(Post p) {
        Context context = getApplicationContext();
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.EXTRA_TITLE, getString(R.string.title_comments));
        // The post id is appended directly to the comments URL; for example, id 42 gives the
        // comments URL followed by "42".
        intent.putExtra(WebActivity.EXTRA_URL, SettingsUtils.getCommentsUrl() + p.getId());
        intent.putExtra(WebActivity.EXTRA_TYPE, NavigationType.COMMENTS.toString());
        startActivity(intent);
    }

    private void openComments() {
        // Only DISQUS, FACEBOOK and WORDPRESS open a screen; any other system, including DISABLED,
        // does nothing.
        switch (CommentsSettings.instance().getSystem()) {
            case DISQUS:
                openDisqusComment(post);
                break;
            case FACEBOOK:
                openFacebookComment(post);
                break;
            case WORDPRESS:
                openWpComment(post);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_to_right, android.R.anim.fade_out);
    }

    private void changeIcFav() {
        // The favorite item is null until updateMenu has run, so calls made before the menu exists
        // are ignored. A dark action bar text setting tints the icon gray to match the other
        // items.
        if(mFavouriteItem != null) {
            Drawable drawable;
            if (isFavorite) {
                drawable = AppResources.getDrawable(R.drawable.ic_bookmark_on);
            } else {
                drawable = AppResources.getDrawable(R.drawable.ic_bookmark_off);
            }
            if(SettingsUtils.isActionBarTextDark()) {
                drawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
            }

            mFavouriteItem.setIcon(drawable);
        }
    }

    /**
     * Tints the drawable with SRC_IN, so only its shape keeps the given color; used on the
     * drawable wrapped by DrawableCompat in updateMenu.
     */
    private static void setTint(Drawable d, @ColorInt int color) {
        d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Options menu instance, null until onCreateOptionsMenu has run.
     */
    private Menu menu;
    @Override
    public void onArticleLoaded(@NotNull Post post) {
        this.post = post;
        // The Post is stored before updateMenu, because updateMenu does nothing while post is
        // null; the favorite state is then re-read so the icon matches the database.
        updateMenu(menu);
        updateCommentsCount(post.comments_count);
        isFavorite = DatabaseFunctions.isPostInFavorites(post.getId());
        changeIcFav();
    }

    private void updateCommentsCount(int comments_count) {
        // Returns early until updateMenu has looked up both views; mTextComments is only set when
        // comments are enabled and the item is a post type.
        if(mItemSubscription == null || mTextComments == null){
            return;
        }

        CommentsSystem system = CommentsSettings.instance().getSystem();
        // Disqus and Facebook counts are never shown. For other systems, a count of 3 shows "3",
        // and 0 or a negative count leaves the badge empty.
        if(system == CommentsSystem.DISQUS || system == CommentsSystem.FACEBOOK) {
            mTextComments.setText("");
        } else {
            if(comments_count > 0) {
                mTextComments.setText("" + comments_count);
            } else {
                mTextComments.setText("");
            }
        }
    }

    /**
     * Does nothing until a post is loaded and the menu created, and always returns true so the
     * menu is shown. The purchases re-query only runs while the billing client reports OK and
     * leads back to onPurchasesUpdated.
     */
    private boolean updateMenu(Menu menu) {
        if(post != null && menu != null) {
            // Looked up on every call because the menu can be re-created; the purchase re-query is
            // what later shows or hides this item.
            mItemSubscription = menu.findItem(R.id.action_subscription);
            if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
                mBillingManager.queryPurchases();
            }

            MenuItem commentItem = menu.findItem(R.id.action_comment);
            if (CommentsSettings.instance().getSystem() != CommentsSystem.DISABLED) {
                if (post.isPostType()) {
                    // The comment action view must contain an ImageButton with id button and a
                    // TextView with id comments; both are wired up on each refresh.
                    ImageButton imageButton = commentItem.getActionView().
                            findViewById(R.id.button);
                    Drawable img = AppResources.getDrawable(R.drawable.ic_mode_comment_white_24dp);
                    img = DrawableCompat.wrap(img);
                    if (SettingsUtils.isActionBarTextDark()) {
                        setTint(img, Color.GRAY);
                    }
                    imageButton.setImageDrawable(img);

                    imageButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openComments();
                        }
                    });

                    mTextComments = commentItem.getActionView()
                            .findViewById(R.id.comments);
                    // The count text uses the toolbar background color.
                    mTextComments.setTextColor(ToolbarUtils.getBackgroundColor());
                    updateCommentsCount(post.getComments_count());

                    commentItem.setVisible(true);
                } else {
                    commentItem.setVisible(false);
                }
            }
            else {
                commentItem.setVisible(false);
            }

            MenuItem shareItem = menu.findItem(R.id.action_share);
            if(SettingsUtils.isActionBarTextDark()) {
                Drawable shareDrawable = AppResources.getDrawable(R.drawable.ic_share);
                shareDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                shareItem.setIcon(shareDrawable);
            }
            // The share item can be hidden by a boolean resource, but it is never made visible
            // again here.
            boolean showShare = AppResources.getBoolean(R.bool.show_share);
            if(!showShare) {
                shareItem.setVisible(false);
            }

            mFavouriteItem = menu.findItem(R.id.action_favorite);
            if(SettingsUtils.isActionBarTextDark()) {
                Drawable favoriteDrawable = AppResources.getDrawable(R.drawable.ic_bookmark_off);
                favoriteDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN));
                mFavouriteItem.setIcon(favoriteDrawable);
            }

            // Re-read from the database on each refresh so that the icon drawn by changeIcFav
            // reflects the stored state, not just the local toggle.
            isFavorite = DatabaseFunctions.isPostInFavorites(post.getId());
            // Favorites are offered only when the settings enable them and the item is a post
            // type.
            boolean showFavorite = PostSettings.instance().isFavoriteShow() && post.isPostType();
            if (showFavorite) {
                mFavouriteItem.setVisible(true);
                changeIcFav();
            } else {
                mFavouriteItem.setVisible(false);
            }
        }

        return true;
    }
}
