/*
 * Serves account lookup, querying and status edits on top of a repository-backed aspect. It also
 * adds configurable entries to each account's details map in the afterRead and afterQuery hooks.
 * The include flags and map keys come from Spring properties; every flag defaults to true. Edits
 * read the stored account straight from the repository, then merge a partial entity holding only
 * the user id and the new status.
 */
package inc.yukawa.chain.security.boot.service;

import inc.yukawa.chain.base.core.domain.result.EditResult;
import inc.yukawa.chain.base.core.domain.result.QueryResult;
import inc.yukawa.chain.base.service.InterceptedRepoAspect;
import inc.yukawa.chain.security.data.repo.AccountRepo;
import inc.yukawa.chain.security.domain.Account;
import inc.yukawa.chain.security.domain.AccountEntity;
import inc.yukawa.chain.security.domain.GroupContext;
import inc.yukawa.chain.security.filter.AccountFilter;
import inc.yukawa.chain.security.service.AccountAspect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;

import reactor.core.publisher.Flux;
import reactor.core.publisher.Mono;

public class AccountService
        extends InterceptedRepoAspect<String, AccountEntity, AccountFilter>
        implements AccountAspect {

    /**
     * Each include flag switches on one group of entries in enrichDetails, and the key fields
     * below name the map entries those values are stored under.
     */
    @Value("${chain.security.account.details.includeGroups:true}")
    protected boolean includeGroupsAsDetails;

    @Value("${chain.security.account.details.includeOrganisationIds:true}")
    protected boolean includeOrganisationIdsAsDetails;

    @Value("${chain.security.account.details.includeUserDetails:true}")
    protected boolean includeUserDetails;

    @Value("${chain.security.account.details.includeUserId:true}")
    protected boolean includeUserId;

    @Value("${chain.security.account.details.groupContextsKey:groupContexts}")
    protected String groupContextsKey;

    @Value("${chain.security.account.details.organisationIdsKey:organisationIds}")
    protected String organisationIdsKey;

    @Value("${chain.security.account.details.defaultOrgIdKey:defaultOrgId}")
    protected String defaultOrgIdKey;

    @Value("${chain.security.account.details.userIdKey:userId}")
    protected String userIdKey;

    private final PasswordEncoder passwordEncoder;

    public AccountService(AccountRepo repo, PasswordEncoder passwordEncoder) {
        super(repo);
        this.passwordEncoder = passwordEncoder;
    }

    @Override
    protected Mono<AccountEntity> afterRead(AccountEntity entity) {
        // Enrichment runs on the parent hook's result and mutates that same entity in place.
        return super.afterRead(entity).map(this::enrichDetails);
    }

    @Override
    protected Mono<QueryResult<AccountEntity>> afterQuery(QueryResult<AccountEntity> res) {
        // Items are enriched in place before delegating, so the parent hook already sees the added
        // details.
        res.getItems().forEach(this::enrichDetails);
        return super.afterQuery(res);
    }

    public Mono<Account> loadAccount(AccountFilter filter) {
        // singleOrEmpty is empty when nothing matches and signals an error if the filter matches
        // more than one account.
        return find(filter).singleOrEmpty().cast(Account.class);
    }

    public Mono<Account> loadAccount(String username) {
        AccountFilter filter = new AccountFilter();
        filter.setUsername(username);
        return loadAccount(filter);
    }

    public Mono<QueryResult<Account>> queryAccounts(AccountFilter filter) {
        // Items are copied into a list typed as Account, and the row count is kept unchanged.
        return query(filter).map(r -> new QueryResult<>(new ArrayList<Account>(r.getItems()), r.getRows()));
    }

    public Mono<EditResult> deleteAccount(String username) {
        return Mono.error(new UnsupportedOperationException("Use chain-main delete instead"));
    }

    public Mono<EditResult> editAccount(Account acc) {
        // If no stored account has this username, the result is empty and no EditResult is
        // emitted.
        return repo.find(new AccountFilter(acc.getUsername()))
            .singleOrEmpty()
            .flatMap(loaded -> {
                // Only the user id and status are set, so merge receives the loaded user id with
                // the status from the input.
                AccountEntity e = new AccountEntity(loaded.getUserId());
                e.setStatus(acc.getStatus());
                return merge(e);
            })
            .map(r -> new EditResult("editAccount", Account.class, acc.getUsername()));
    }

    public Flux<Account> findAccounts(AccountFilter filter) {
        return find(filter).cast(Account.class);
    }

    protected AccountEntity enrichDetails(AccountEntity acc) {
        // With includeUserDetails false, any stored details are dropped, leaving only the entries
        // added below.
        if (acc.getDetails() == null || !includeUserDetails) {
            acc.setDetails(new HashMap<>());
        }
        if (includeGroupsAsDetails && acc.getGroupContexts() != null) {
            acc.getDetails().put(groupContextsKey, new HashSet<>(acc.getGroupContexts()));
        }
        if (includeOrganisationIdsAsDetails && acc.getGroupContexts() != null) {
            // For contexts with org ids A, A, B this stores the list [A, B], keeping first-seen
            // order.
            acc.getDetails().put(organisationIdsKey, acc.getGroupContexts().stream().map(GroupContext::getOrgId).distinct().collect(Collectors.toList()));
        }
        // The default org id follows the organisation-id flag rather than a flag of its own.
        if (includeOrganisationIdsAsDetails && acc.getDefaultOrgId() != null) {
            acc.getDetails().put(defaultOrgIdKey, acc.getDefaultOrgId());
        }
        if (includeUserId && acc.getUserId() != null) {
            acc.getDetails().put(userIdKey, acc.getUserId());
        }
        return acc;
    }

}
