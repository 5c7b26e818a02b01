/*
 * Main screen of an account list: it finds its views by id, loads accounts from a
 * SecureAccountStore into the accounts list and shows them through an AccountAdapter.
 * refreshAccountList snapshots accounts, diffs the snapshot against the adapter's current list,
 * swaps the snapshot in and replays the diff as batched insert, remove, move and change
 * notifications. A RefreshRunnable is posted while the activity is started and removed when it
 * stops. saveAccounts writes a list only after a successful load, and adding an account goes
 * through a dialog, with QR scans returning through a launcher.
 */
package com.torralia.app;

import callbacks.InsetsListener;
import callbacks.ResultCallback;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import tasks.RefreshRunnable;

import diff.DiffDiagonal;
import diff.DiffRange;
import diff.DiffSnake;
import diff.DiffComparator;
import diff.DiffResult;
import diff.DiffUpdater;
import diff.PostponedUpdate;

import adapters.AdapterCallback;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import support.AccountDiffCallback;
import app.dialog.AddAccountForm;

import app.accounts.ActionClickListener;
import app.accounts.OtpAccount;
import core.AccountFormClickListener;
import app.accounts.EditorActionListener;
import app.accounts.DeleteConfirmFunction;
import app.accounts.AccountAdapter;
import app.accounts.SecureAccountStore;
import app.accounts.DialogShowListener;

import databinding.MainBinding;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import kotlin.Result;

import app.util.ViewUtilsBase;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class MainActivity extends AppCompatActivity {

    public static final int defaultFlag;

    /**
     * Set only when loadAccounts succeeds; saveAccounts refuses to write while it is false, so
     * after a failed load the empty in-memory list is never handed to the store.
     */
    public boolean accountsLoaded;
    public MainBinding binding;
    public SecureAccountStore store;
    /**
     * Working list; refreshAccountList hands the adapter a copy of it, so edits here show only
     * after that call.
     */
    public final ArrayList accounts = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted in onStart and removed in onStop on the main-looper handler.
     */
    public final RefreshRunnable refreshTask;

    /**
     * Each DeleteConfirmFunction names a method of this activity by name and JVM descriptor; the
     * leading number matches that method's parameter count, two for copyCode and one for
     * confirmDelete.
     */
    public final AccountAdapter adapter = new AccountAdapter(
            new DeleteConfirmFunction(2, this,
                    MainActivity.class, "copyCode",
                    "copyCode(Lcom/torralia/app/OtpAccount;Ljava/lang/String;)V"),
            new DeleteConfirmFunction(1, this,
                    MainActivity.class, "confirmDelete",
                    "confirmDelete(Lcom/torralia/app/OtpAccount;)V"));

    public final ActivityResultLauncher<ScanOptions> scannerLauncher;

    public MainActivity() {
        ScanContract contract = new ScanContract();
        ResultCallback callback = new ResultCallback(this);
        // Registered in the constructor, before onCreate, since AndroidX requires launchers to be
        // registered before the activity is started; scan results go to the ResultCallback.
        scannerLauncher = registerForActivityResult(contract, callback);
        refreshTask = new RefreshRunnable(8, this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();

        // Lets content draw behind the system bars; the insets listener set on the root below
        // receives the bar sizes.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recents overview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        // Inflated without a parent; the root becomes the content view only after every required
        // child has been found.
        View view = getLayoutInflater().inflate(2131427356, null, false);
        // missingId is moved to each id just before that lookup, so when a lookup returns null it
        // still names the missing view and the NullPointerException at the end reports its
        // resource name.
        int missingId = 2131230770;
        RecyclerView accountList = (RecyclerView) ViewUtilsBase.findViewByIdInChildren(view, 2131230770);
        if (accountList != null) {
            missingId = 2131230792;
            ImageButton iconButton = (ImageButton) ViewUtilsBase.findViewByIdInChildren(view, 2131230792);
            if (iconButton != null) {
                missingId = 2131230878;
                MaterialButton primaryButton = (MaterialButton) ViewUtilsBase.findViewByIdInChildren(view, 2131230878);
                if (primaryButton != null) {
                    missingId = 2131230879;
                    MaterialButton secondaryButton = (MaterialButton) ViewUtilsBase.findViewByIdInChildren(view, 2131230879);
                    if (secondaryButton != null) {
                        missingId = 2131230880;
                        LinearLayout emptyState = (LinearLayout) ViewUtilsBase.findViewByIdInChildren(view, 2131230880);
                        if (emptyState != null) {
                            // The root is cast with no lookup; a layout whose root is not a
                            // FrameLayout throws ClassCastException here.
                            FrameLayout root = (FrameLayout) view;
                            ImageButton actionButton = (ImageButton) ViewUtilsBase.findViewByIdInChildren(view, 2131231070);
                            if (actionButton != null) {
                                binding = new MainBinding(accountList, iconButton, primaryButton,
                                        secondaryButton, emptyState, root, actionButton);
                                setContentView(root);

                                InsetsListener insetsListener = new InsetsListener();
                                ViewCompat.setOnApplyWindowInsetsListener(binding.root, insetsListener);

                                Context applicationContext = getApplicationContext();
                                store = new SecureAccountStore(applicationContext);

                                Object result;
                                // Any Throwable from load becomes a Result.Failure, so a storage
                                // failure shows a toast instead of ending onCreate.
                                try {
                                    result = store.loadAccounts();
                                } catch (java.lang.Throwable t) {
                                    result = new Result.Failure(t);
                                }
                                // On success the loaded list fills accounts and accountsLoaded is
                                // set; on failure accounts stays empty, a load-error toast shows
                                // and the screen still opens.
                                Throwable failure = null;

                                if (!(result instanceof Result.Failure)) {
                                    List loaded = (List) result;
                                    accounts.addAll(loaded);
                                    accountsLoaded = true;
                                }
                                if (result instanceof Result.Failure) {
                                    failure = ((Result.Failure) result).exception;
                                }
                                if (failure != null) {
                                    Toast.makeText(this, R.string.keystore_error_load, Toast.LENGTH_LONG).show();
                                }

                                binding.accountList.setAdapter(adapter);
                                // No item animator, so the notifications sent by
                                // refreshAccountList apply without animation.
                                binding.accountList.setItemAnimator(null);
                                binding.accountList.setHasFixedSize(false);

                                // The four buttons share the ActionClickListener class, differing
                                // only in the index passed with the activity.
                                binding.actionButton.setOnClickListener(new ActionClickListener(this, 0));
                                binding.iconButton.setOnClickListener(new ActionClickListener(this, 1));
                                binding.primaryButton.setOnClickListener(new ActionClickListener(this, 2));
                                binding.secondaryButton.setOnClickListener(new ActionClickListener(this, 3));

                                // First refresh fills the adapter from whatever was loaded and
                                // sets the empty-state visibility.
                                refreshAccountList();
                                return;
                            }
                            // The last lookup sets missingId only after it fails, unlike the
                            // earlier ones, with the same effect.
                            missingId = 2131231070;
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs the task on the main thread once the activity is started; onStop removes any
        // pending post of it so it does not run while stopped.
        mainHandler.post(refreshTask);
    }

    @Override
    public final void onStop() {
        mainHandler.removeCallbacks(refreshTask);
        super.onStop();
    }

    /**
     * Returns true only when the store's save returns without throwing; returns false, with a
     * toast, when accounts were never loaded or the save throws.
     */
    public final boolean saveAccounts(ArrayList accountList) {
        if (!accountsLoaded) {
            Toast.makeText(this, R.string.keystore_error_load, Toast.LENGTH_LONG).show();
            return false;
        }
        Object result;
        try {
            store.saveAccounts(accountList);
            result = Boolean.TRUE;
        } catch (java.lang.Throwable t) {
            result = new Result.Failure(t);
        }
        Throwable failure = null;

        if (result instanceof Result.Failure) {
            failure = ((Result.Failure) result).exception;
        }
        if (failure != null) {
            Toast.makeText(this, R.string.keystore_error_load, Toast.LENGTH_LONG).show();
            result = Boolean.FALSE;
        }
        return (Boolean) result;
    }

    public final void refreshAccountList() {
        AccountAdapter adapterLocal = adapter;
        ArrayList newList = accounts;

        List oldList = adapterLocal.accounts;
        // Snapshot of accounts: an empty list for no items, a singleton for one, otherwise a copy,
        // so later edits to accounts do not change what the adapter holds until the next refresh.
        List snapshot = CollectionsKt.emptyList();
        int size = newList.size();

        if (size != 0) {
            if (size != 1) {
                snapshot = new ArrayList<>(newList);
            } else {
                snapshot = Collections.singletonList(newList.get(0));
            }
        }

        // The matching below compares items only through this callback's areItemsTheSame(oldIndex,
        // newIndex).
        AccountDiffCallback callback = new AccountDiffCallback(oldList, 18, snapshot);

        // Myers diff of the old and new lists: split ranges around matching snakes.
        int oldSize = oldList.size();
        int newSize = snapshot.size();
        // diffCandidates collects matching runs as diagonals; workStack holds old/new sub-ranges
        // still to be split.
        ArrayList diffCandidates = new ArrayList();
        ArrayList workStack = new ArrayList();
        DiffRange topRange = new DiffRange();
        topRange.oldListStart = 0;
        topRange.oldListEnd = oldSize;
        topRange.newListStart = 0;
        topRange.newListEnd = newSize;
        workStack.add(topRange);

        // One slot per diagonal k = x - y, offset so negative k index from zero. For 3 old and 4
        // new items: (3+4+1)/2*2+1 = 9 slots, diagonalOffset 4, so k from -4 to 4 maps to 0..8.
        // Both arrays serve every sub-range, as none is larger than the top one.
        int maxDiagonals = (oldSize + newSize + 1) / 2 * 2 + 1;
        int[] snakeForward = new int[maxDiagonals];
        int diagonalOffset = maxDiagonals / 2;
        int[] snakeBackward = new int[maxDiagonals];
        // Ranges with nothing left to split are kept here and reused for the next prefix range
        // instead of allocating.
        ArrayList emptyRangePool = new ArrayList();

        while (!workStack.isEmpty()) {
            // Last-in first-out, so the suffix range pushed last is split before its prefix; the
            // later sort makes this order irrelevant to the result.
            DiffRange currentRange = (DiffRange) workStack.remove(workStack.size() - 1);
            DiffSnake matchingSnake;

            findSnake:
            {
                // A snake is searched only when both sides are non-empty; a range with one side
                // empty holds only inserts or only removes and yields no diagonal.
                if (currentRange.oldSize() >= 1 && currentRange.newSize() >= 1) {
                    // The middle snake is reached within ceil((N+M)/2) steps; 3 old and 4 new
                    // items allow stepD 0 to 3.
                    int diagonalBound = (currentRange.newSize() + currentRange.oldSize() + 1) / 2;
                    int offNext = diagonalOffset + 1;
                    // Seeds diagonal 1 so that at stepD 0 diagonal 0 starts from x = oldListStart
                    // going forward and x = oldListEnd going backward.
                    snakeForward[offNext] = currentRange.oldListStart;
                    snakeBackward[offNext] = currentRange.oldListEnd;

                    for (int stepD = 0; stepD < diagonalBound; stepD++) {
                        // Forward paths can meet backward paths of the previous step only when the
                        // size difference is odd; the backward pass makes its check only when it
                        // is even.
                        boolean deltaOdd = Math.abs(currentRange.oldSize() - currentRange.newSize()) % 2 == 1;
                        int deltaSum = currentRange.oldSize() - currentRange.newSize();
                        int diagMin = -stepD;

                        // forward pass
                        int diagK = diagMin;
                        while (true) {
                            if (diagK > stepD) {
                                matchingSnake = null;
                                break;
                            }
                            int xStart;
                            int x;
                            // Continue from the neighbour diagonal that reached further: from k-1
                            // take a right step (x+1, an old item skipped), otherwise from k+1 a
                            // down step (same x, a new item skipped). At k = -stepD only k+1
                            // exists, at k = stepD only k-1.
                            if (diagK != diagMin && (diagK == stepD
                                    || snakeForward[diagK + 1 + diagonalOffset]
                                    <= snakeForward[diagK - 1 + diagonalOffset])) {
                                xStart = snakeForward[diagK - 1 + diagonalOffset];
                                x = xStart + 1;
                            } else {
                                xStart = snakeForward[diagK + 1 + diagonalOffset];
                                x = xStart;
                            }
                            // y follows from the diagonal: range-relative x minus k, shifted to
                            // newListStart; after a down step the snake's start lies one row up,
                            // hence yStart = y - 1.
                            int y = x - currentRange.oldListStart + currentRange.newListStart - diagK;
                            int yStart = stepD != 0 && x == xStart ? y - 1 : y;
                            // Follow the snake: advance along the diagonal while the items match.
                            for (; x < currentRange.oldListEnd
                                    && y < currentRange.newListEnd
                                    && callback.areItemsTheSame(x, y); x++, y++) {
                            }
                            snakeForward[diagK + diagonalOffset] = x;
                            // Forward diagonal k lies on backward diagonal delta - k; if that
                            // backward path, within the previous step's range, already reached x
                            // or less, the two overlap and this forward snake is the middle one.
                            if (deltaOdd) {
                                int backwardK = deltaSum - diagK;
                                if (backwardK >= diagMin + 1
                                        && backwardK <= stepD - 1
                                        && snakeBackward[backwardK + diagonalOffset] <= x) {
                                    matchingSnake = new DiffSnake();
                                    matchingSnake.startX = xStart;
                                    matchingSnake.startY = yStart;
                                    matchingSnake.endX = x;
                                    matchingSnake.endY = y;
                                    matchingSnake.reverse = false;
                                    break;
                                }
                            }
                            diagK += 2;
                        }
                        if (matchingSnake != null) {
                            break findSnake;
                        }

                        // backward pass
                        boolean deltaEven = (currentRange.oldSize() - currentRange.newSize()) % 2 == 0;
                        // Mirror of the forward pass from the range end: a left step (x-1) or an
                        // up step, then moving back while the items before the point match.
                        deltaSum = currentRange.oldSize() - currentRange.newSize();
                        diagK = diagMin;
                        while (true) {
                            if (diagK > stepD) {
                                matchingSnake = null;
                                break;
                            }
                            int xStart;
                            int x;
                            if (diagK != diagMin && (diagK == stepD
                                    || snakeBackward[diagK + 1 + diagonalOffset]
                                    >= snakeBackward[diagK - 1 + diagonalOffset])) {
                                xStart = snakeBackward[diagK - 1 + diagonalOffset];
                                x = xStart - 1;
                            } else {
                                xStart = snakeBackward[diagK + 1 + diagonalOffset];
                                x = xStart;
                            }
                            int y = currentRange.newListEnd - (currentRange.oldListEnd - x - diagK);
                            int yStart = stepD != 0 && x == xStart ? y + 1 : y;
                            for (; x > currentRange.oldListStart
                                    && y > currentRange.newListStart
                                    && callback.areItemsTheSame(x - 1, y - 1); x--, y--) {
                            }
                            snakeBackward[diagK + diagonalOffset] = x;
                            // With an even difference the overlap check runs here against forward
                            // paths of the same step; the snake is stored from its lower end with
                            // reverse set.
                            if (deltaEven) {
                                int forwardK = deltaSum - diagK;
                                if (forwardK >= diagMin
                                        && forwardK <= stepD
                                        && snakeForward[forwardK + diagonalOffset] >= x) {
                                    matchingSnake = new DiffSnake();
                                    matchingSnake.startX = x;
                                    matchingSnake.startY = y;
                                    matchingSnake.endX = xStart;
                                    matchingSnake.endY = yStart;
                                    matchingSnake.reverse = true;
                                    break;
                                }
                            }
                            diagK += 2;
                        }
                        if (matchingSnake != null) {
                            break findSnake;
                        }
                    }
                }
                // Reached when a side is empty or no step produced an overlap; the range then goes
                // to the pool.
                matchingSnake = null;
            }

            if (matchingSnake != null) {

                // Turns the snake into a pure diagonal: when its x and y spans differ it includes
                // one non-matching step, at the start for a forward snake and at the end for a
                // reverse one.
                if (matchingSnake.diagonalSize() > 0) {
                    int yDelta = matchingSnake.endY - matchingSnake.startY;
                    int xDelta = matchingSnake.endX - matchingSnake.startX;

                    DiffDiagonal diag;
                    if (yDelta != xDelta) {
                        if (matchingSnake.reverse) {
                            diag = new DiffDiagonal(matchingSnake.startX, matchingSnake.startY,
                                    matchingSnake.diagonalSize());
                        } else if (yDelta > xDelta) {
                            // Example: a forward snake from (2,3) to (4,6) has yDelta 3 over
                            // xDelta 2, so its first step was down and the diagonal begins at
                            // (2,4).
                            diag = new DiffDiagonal(matchingSnake.startX, matchingSnake.startY + 1,
                                    matchingSnake.diagonalSize());
                        } else {
                            diag = new DiffDiagonal(matchingSnake.startX + 1, matchingSnake.startY,
                                    matchingSnake.diagonalSize());
                        }
                    } else {
                        diag = new DiffDiagonal(matchingSnake.startX, matchingSnake.startY, xDelta);
                    }
                    diffCandidates.add(diag);
                }

                // Reuse a pooled range, if any, for the prefix before the snake.
                DiffRange newRange = emptyRangePool.isEmpty()
                        ? new DiffRange()
                        : (DiffRange) emptyRangePool.remove(emptyRangePool.size() - 1);

                newRange.oldListStart = currentRange.oldListStart;
                newRange.newListStart = currentRange.newListStart;

                newRange.oldListEnd = matchingSnake.startX;
                newRange.newListEnd = matchingSnake.startY;

                workStack.add(newRange);

                // The current range becomes the suffix after the snake; both halves are pushed for
                // further splitting.
                currentRange.oldListStart = matchingSnake.endX;
                currentRange.newListStart = matchingSnake.endY;
                workStack.add(currentRange);
            } else {
                emptyRangePool.add(currentRange);
            }
        }

        // The replay below walks diffCandidates from last to first, so this sort fixes the order
        // in which parts of the list are processed.
        Collections.sort(diffCandidates, DiffComparator.INSTANCE);

        DiffResult diffResult = new DiffResult(callback, diffCandidates,
                snakeForward, snakeBackward);

        // The adapter must hold the new list before it is notified, since RecyclerView reads the
        // item count and items as notifications arrive.
        adapterLocal.accounts = snapshot;

        AdapterCallback callbackAdapter = new AdapterCallback(10, adapterLocal);
        // DiffUpdater keeps one pending event (type, position, count) so adjacent removes or
        // inserts merge into one notification; dispatchLastEvent sends it before a different event
        // starts.
        DiffUpdater diffUpdater = new DiffUpdater(callbackAdapter);

        // Replay the diff onto the adapter from the end, batching consecutive events.
        ArrayDeque postponedQueue = new ArrayDeque();

        // currentListSize tracks the adapter's size as events are applied; cursor walks old
        // positions and newEnd new positions from the end towards the front, so positions below
        // them stay valid.
        int currentListSize = diffResult.mOldListSize;
        int newEnd = diffResult.mNewListSize;
        int cursor = currentListSize;

        for (int i = diffCandidates.size() - 1; i >= 0; i--) {
            DiffDiagonal candidate = (DiffDiagonal) diffCandidates.get(i);
            int itemCount = candidate.size;
            int rangeEnd = candidate.x + itemCount;
            int rangeStartY = candidate.y;
            int rangePos = rangeStartY + itemCount;

            // Old items between this diagonal and the one after it were removed or moved away.
            while (cursor > rangeEnd) {
                cursor--;
                int action = diffResult.mOldItemStatuses[cursor];
                // Statuses with either 0xC bit are handled as moves: the partner is looked up by
                // the position in the bits above the fourth; if it was already seen, a move is
                // sent, plus a change when bit value 4 is set; if not, this item waits in the
                // queue.
                if ((action & 0xC) != 0) {
                    PostponedUpdate pend = DiffResult.getPostponedItem(postponedQueue, action >> 4, false);
                    if (pend != null) {
                        // Queued positions count from the list end, so edits at lower positions do
                        // not shift them; with size 10 a stored 2 turns back into index 7.
                        int newPos = currentListSize - pend.currentPos - 1;
                        diffUpdater.onMoved(cursor, newPos);
                        if ((action & 4) != 0) {
                            diffUpdater.onChanged(newPos, 1);
                        }
                    } else {
                        postponedQueue.add(new PostponedUpdate(cursor,
                                currentListSize - cursor - 1, true));
                    }
                } else {
                    int lastPosition = diffUpdater.lastEventPosition;
                    // Merges into a pending remove starting at cursor or cursor + 1; removals at 5
                    // then 4 give one remove at 4 with count 2.
                    if (diffUpdater.lastEventType == 2
                            && lastPosition >= cursor && lastPosition <= cursor + 1) {
                        diffUpdater.lastEventCount++;
                        diffUpdater.lastEventPosition = cursor;
                    } else {
                        diffUpdater.dispatchLastEvent();
                        diffUpdater.lastEventPosition = cursor;
                        diffUpdater.lastEventCount = 1;
                        diffUpdater.lastEventType = 2;
                    }
                    currentListSize--;
                }
            }

            // New items between the diagonals were inserted or moved in, each placed at cursor.
            while (newEnd > rangePos) {
                newEnd--;
                int action = diffResult.mNewItemStatuses[newEnd];
                if ((action & 0xC) != 0) {
                    PostponedUpdate pend = DiffResult.getPostponedItem(postponedQueue, action >> 4, true);
                    if (pend == null) {
                        // Stored as currentListSize - cursor, counted from the end like the
                        // removed side.
                        postponedQueue.add(new PostponedUpdate(newEnd,
                                currentListSize - cursor, false));
                    } else {
                        diffUpdater.onMoved(currentListSize - pend.currentPos - 1, cursor);
                        if ((action & 4) != 0) {
                            diffUpdater.onChanged(cursor, 1);
                        }
                    }
                } else {
                    int lastPosition = diffUpdater.lastEventPosition;
                    // Merges into a pending insert when cursor lies inside it or right after it;
                    // an insert of 1 at 3 followed by another at 3 becomes 2 at 3.
                    if (diffUpdater.lastEventType == 1
                            && cursor >= lastPosition
                            && cursor <= lastPosition + diffUpdater.lastEventCount) {
                        diffUpdater.lastEventCount = diffUpdater.lastEventCount + 1;
                        diffUpdater.lastEventPosition = Math.min(cursor, lastPosition);
                    } else {
                        diffUpdater.dispatchLastEvent();
                        diffUpdater.lastEventPosition = cursor;
                        diffUpdater.lastEventCount = 1;
                        diffUpdater.lastEventType = 1;
                    }
                    currentListSize++;
                }
            }

            // Items on the diagonal match; those whose low four status bits equal 2 get a change
            // event in place, and the walk then continues below the diagonal.
            cursor = candidate.x;
            int position = cursor;
            for (int i2 = 0; i2 < itemCount; i2++) {
                if ((diffResult.mOldItemStatuses[position] & 0xF) == 2) {
                    diffUpdater.onChanged(position, 1);
                }
                position++;
            }
            newEnd = rangeStartY;
        }
        // Sends the last merged event still pending.
        diffUpdater.dispatchLastEvent();

        // Visibility follows accounts, the same list the snapshot was taken from.
        boolean isEmpty = newList.isEmpty();
        binding.emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        binding.accountList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    public final void showAddAccountDialog() {
        View view = getLayoutInflater().inflate(2131427373, null, false);
        // Same lookup chain as onCreate: a null lookup leaves missingId naming that view for the
        // exception below.
        int missingId = 2131230768;
        TextInputEditText accountName = (TextInputEditText) ViewUtilsBase.findViewByIdInChildren(view, 2131230768);
        if (accountName != null) {
            missingId = 2131230769;
            TextInputLayout accountNameLayout = (TextInputLayout) ViewUtilsBase.findViewByIdInChildren(view, 2131230769);
            if (accountNameLayout != null) {
                missingId = 2131230928;
                TextInputEditText secret = (TextInputEditText) ViewUtilsBase.findViewByIdInChildren(view, 2131230928);
                if (secret != null) {
                    missingId = 2131231042;
                    MaterialButton scanQrInDialog = (MaterialButton) ViewUtilsBase.findViewByIdInChildren(view, 2131231042);
                    if (scanQrInDialog != null) {
                        missingId = 2131231087;
                        TextInputEditText periodInput = (TextInputEditText) ViewUtilsBase.findViewByIdInChildren(view, 2131231087);
                        if (periodInput != null) {
                            missingId = 2131231088;
                            TextInputLayout periodInputLayout = (TextInputLayout) ViewUtilsBase.findViewByIdInChildren(view, 2131231088);
                            if (periodInputLayout != null) {
                                ScrollView root = (ScrollView) view;
                                AddAccountForm form = new AddAccountForm(
                                        root,
                                        accountName,
                                        accountNameLayout,
                                        secret,
                                        scanQrInDialog,
                                        periodInput,
                                        periodInputLayout);

                                MaterialAlertDialogBuilder infoBuilder = new MaterialAlertDialogBuilder(this);
                                infoBuilder.setTitle(getText(R.string.dialog_add_title));
                                infoBuilder.setView(root);
                                infoBuilder.setNegativeButton(getText(R.string.cancel), null);
                                // Save gets a null listener, so pressing it only dismisses the
                                // dialog unless the show listener, which receives the form, the
                                // activity and the dialog, attaches its own handling.
                                infoBuilder.setPositiveButton(getText(R.string.save_changes), null);

                                AlertDialog dialog = infoBuilder.create();

                                // The scan button inside the dialog gets the form, so a listener
                                // index of 0 acts on this form.
                                scanQrInDialog.setOnClickListener(new AccountFormClickListener(this, 0, form));
                                dialog.setOnShowListener(new DialogShowListener(form, this, dialog));
                                // The period field's keyboard action goes to a listener that holds
                                // the dialog.
                                periodInput.setOnEditorActionListener(new EditorActionListener(dialog));
                                dialog.show();
                                return;
                            }
                        }
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    public final void launchScanner() {

        ScanOptions options = new ScanOptions();
        // Scanning runs in SecureCaptureActivity, whose window is marked secure like this one.
        options.setCaptureActivity(SecureCaptureActivity.class);

        // Only QR codes are decoded.
        options.setDesiredBarcodeFormats(Arrays.asList(new String[]{"QR_CODE"}));

        String prompt = getString(R.string.scan_prompt);
        if (prompt != null) {
            options.addExtra("PROMPT_MESSAGE", prompt);
        }

        Boolean falseBool = Boolean.FALSE;
        // Turns off the beep, the captured barcode image and the orientation lock.
        options.addExtra("BEEP_ENABLED", falseBool);
        options.addExtra("BARCODE_IMAGE_ENABLED", falseBool);
        options.addExtra("SCAN_ORIENTATION_LOCKED", falseBool);

        // Results arrive at the ResultCallback registered in the constructor.
        scannerLauncher.launch(options);
    }

    /** Puts a row's code on the clipboard and says so. */
    public final void copyCode(OtpAccount account, String code) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the account name and its text the code.
        clipboard.setPrimaryClip(ClipData.newPlainText(account.accountName, code));
        Toast.makeText(this, R.string.code_copied, Toast.LENGTH_SHORT).show();
    }

    static {
        defaultFlag = 0;
    }
}
