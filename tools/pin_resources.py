#!/usr/bin/env python3
"""Regenerates src/main/res/values/public.xml: pins every resource that exists (app + AAR res)
to the number its com.obvoza.resources constant class gives. Run after `mvn generate-sources` once."""
import re,subprocess,os,sys,glob
root=os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
classes={'Layouts':'layout','AnimRes':'anim','Dimens':'dimen','Style':'style','Integers':'integer',
         'ColorRes':'color','Ids':'id','Menus':'menu'}
consts={}
for c,t in classes.items():
    src=open(f'src/main/java/com/obvoza/resources/{c}.java').read()
    for name,val in re.findall(r'\b(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;',src):
        consts[(t,name)]=int(val,0)
pub='src/main/res/values/public.xml'
if os.path.exists(pub): os.rename(pub,'target/public.xml.bak')
tmp='target/pin-ap'
os.makedirs(tmp,exist_ok=True)
aar='target/aar'
cmd=['aapt','package','-f','--auto-add-overlay','-M','src/main/AndroidManifest.xml','-S','src/main/res','-A','src/main/assets',
     '-S',f'{aar}/appcompat-v7-aar/res','-S',f'{aar}/recyclerview-v7-aar/res','-S',f'{aar}/slidinguppanel/library-aar/res',
     '-S',f'{aar}/ripple/library-aar/res','-I','/usr/share/android-framework-res/framework-res.apk','-F',tmp+'/r.ap_']
r=subprocess.run(cmd,capture_output=True,text=True)
if r.returncode: print(r.stderr); os.rename('target/public.xml.bak',pub) if os.path.exists('target/public.xml.bak') else None; sys.exit(1)
dump=subprocess.run(['aapt','dump','resources',tmp+'/r.ap_'],capture_output=True,text=True).stdout
exist={}
for t,n in re.findall(r'spec resource 0x[0-9a-f]+ com\.obvoza\.app:(\w[\w-]*)/(\S+):',dump):
    exist[(t,n.replace('.','_'))]=n
lines=[]
byval={}
ids=[]
for (t,n),v in sorted(consts.items(),key=lambda x:x[1]):
    if (t,n) in exist:
        if v in byval: print('clash',byval[v],(t,n)); continue
        byval[v]=(t,n)
        lines.append(f'    <public type="{t}" name="{exist[(t,n)]}" id="0x{v:08x}" />')
        if t=='id': ids.append(f'    <item type="id" name="{exist[(t,n)]}" />')
open(pub,'w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Pins each resource that exists to the number that com.obvoza.resources gives it. -->\n<resources>\n'+'\n'.join(lines+ids)+'\n</resources>\n')
print('pinned',len(lines),'of',len(consts))
